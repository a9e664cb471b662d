package t3.utils.export.strategy;

import java.util.function.Consumer;

import t3.sqlnosql.schema.ColumnSpec;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;

/**
 * What a SQL import writes for a cell it does not convert (a masked cell): a null field. Saved by
 * name.
 */
public enum NullSqlFieldStrategy {
    NULL;

    public void process(ColumnSpec column, Consumer<DocumentField> fields) {
        fields.accept(new DocumentField(column.getFieldName(), FieldType.NULL, null));
    }
}
