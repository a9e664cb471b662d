package t3.utils.mapping;

import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.schema.ColumnSpec;
import t3.utils.document.FieldType;
import t3.utils.migration.FieldKey;

/**
 * A value of the document read from a column of a dataset, converted to a field type.
 */
public class ColumnValue extends MappingNode implements ColumnSpec {
    private FieldKey column;
    private FieldType type;

    public ColumnValue(FieldKey column, FieldType type) {
        this.column = column;
        this.type = type;
    }

    /**
     * The column the value is read from.
     */
    public FieldKey getColumnQuery() {
        return column;
    }

    /**
     * The column the value is read from, as the field dialog preselects it.
     */
    public FieldKey getColumnType() {
        return column;
    }

    /**
     * The field type the value is converted to, as the field dialog preselects it.
     */
    public FieldType getColumnOptions() {
        return type;
    }

    public void setColumn(FieldKey column) {
        this.column = column;
    }

    public void setOptions(FieldType type) {
        this.type = type;
    }

    /**
     * The name of the column, which is how a row's cell is found.
     */
    @Override
    public String getDisplayName() {
        return column.getColumn();
    }

    @Override
    public FieldType getFieldType() {
        return type;
    }

    @Override
    public String getFieldName() {
        return column.getColumn();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "value");
        map.put("table", column.getTable());
        map.put("column", column.getColumn());
        map.put("fieldType", type == null ? null : type.name());
        return map;
    }
}
