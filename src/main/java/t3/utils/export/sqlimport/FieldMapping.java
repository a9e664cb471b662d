package t3.utils.export.sqlimport;

import java.util.HashMap;
import java.util.Map;

import t3.sqlnosql.data.SqlType2;
import t3.utils.document.FieldType;

/**
 * How one column of the SQL table becomes a field of the imported documents: the field's name and
 * type, whether the column is imported, and the column's SQL type and primary key flag.
 */
public class FieldMapping {

	protected final String columnName;
	protected final SqlType2 sqlType;
	protected final boolean primaryKey;
	protected String fieldName;
	protected FieldType fieldType;
	protected boolean selected;

	public FieldMapping(String columnName, SqlType2 sqlType, boolean primaryKey, String fieldName, FieldType fieldType,
			boolean selected) {
		this.columnName = columnName;
		this.sqlType = sqlType;
		this.primaryKey = primaryKey;
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.selected = selected;
	}

	public String getColumnName() {
		return columnName;
	}

	public SqlType2 getSqlType() {
		return sqlType;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public String getFieldName() {
		return fieldName;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public boolean isSelected() {
		return selected;
	}

	/** Whether the user may change the mapping. */
	public boolean isEditable() {
		return false;
	}

	/** What a saved import keeps of the mapping. */
	public Map toMap() {
		Map map = new HashMap();
		map.put("columnName", columnName);
		map.put("fieldName", fieldName);
		map.put("fieldType", fieldType.name());
		map.put("selected", selected);
		map.put("primaryKey", primaryKey);
		return map;
	}
}
