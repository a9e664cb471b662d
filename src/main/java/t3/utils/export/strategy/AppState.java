package t3.utils.export.strategy;

import java.util.Date;
import java.util.function.Consumer;

import org.bson.types.Decimal128;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.schema.ColumnSpec;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;

/**
 * What a SQL import does with a value that cannot be converted to the type of its field: the field
 * gets null, or the default value of its type (0, false, empty text...). Saved by name.
 */
public enum AppState {
    NULL,
    DEFAULT_VALUE;

    public void handleBadField(Consumer<DocumentField> fields, ColumnSpec column, String columnName, Exception cause) {
        Logger.debug(cause, "The value of column {} could not be converted", columnName);
        if (this == DEFAULT_VALUE) {
            fields.accept(new DocumentField(column.getFieldName(), column.getFieldType(), defaultValue(column.getFieldType())));
        } else {
            fields.accept(new DocumentField(column.getFieldName(), FieldType.NULL, null));
        }
    }

    private static Object defaultValue(FieldType type) {
        switch (type) {
            case STRING: return "";
            case NUMBER: return 0.0;
            case NUMBER_INT: return 0;
            case NUMBER_LONG: return 0L;
            case NUMBER_DECIMAL: return Decimal128.parse("0");
            case BOOLEAN: return false;
            case DATE: return new Date(0);
            default: return null;
        }
    }
}
