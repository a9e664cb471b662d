package t3.sqlnosql.data;

import com.google.common.base.Strings;

public class Column {
    final private String columnName;
    final private SqlType2 sqlType;
    final private String typeHint;

    final private int scale;

    public Column(String columnName, SqlType2 sqlType, String typeHint, int scale) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.typeHint = typeHint;
        this.scale = scale;
    }

    public String getColumnName() {
        return columnName;
    }

    public DataType getMappedType() {
        return toDocumentType(sqlType, typeHint, scale);
    }

    public SqlType2 getSqlType() {
        return sqlType;
    }

    public int getScale() {
        return scale;
    }

    private static DataType toDocumentType(SqlType2 type, String typeHint, Integer scale) {
        // This check comes before the switch, so a column whose hint equals json in any letter
        // case maps to JSON whatever its SQL type, for example a VARCHAR tagged JSON.
        if ("json".equalsIgnoreCase(typeHint)) {
            return DataType.JSON;
        }
        switch (type) {
            case BOOLEAN:
            case BIT:
                return DataType.BOOL;
            case TINYINT:
            case SMALLINT:
            case INTEGER:
                return DataType.INT32;
            case BIGINT:
                return DataType.INT64;
            case REAL:
            case FLOAT:
            case DOUBLE:
            case DECIMAL:
            case BINARY_FLOAT:
            case BINARY_DOUBLE:
                return DataType.DOUBLE;
            case INTERVAL_DAY_TO_SECOND:
            case INTERVAL_YEAR_TO_MONTH:
                return DataType.INT32;
            case NUMERIC: {
                // Scale counts the digits after the decimal point. NUMERIC(10,0) has scale 0 and
                // becomes INT64, while NUMERIC(10,2) has scale 2 and becomes DOUBLE.
                if (scale != null && scale <= 0) {
                    return DataType.INT64;
                }
                return DataType.DOUBLE;
            }
            case CHAR:
            case VARCHAR:
            case NVARCHAR:
            case LONGVARCHAR:
            case LONGNVARCHAR:
            case CLOB:
            case NCHAR:
            case NCLOB:
                return DataType.STRING;
            case DATE:
            case TIMESTAMP:
            case TIMESTAMP_WITH_TIMEZONE:
            case TIMESTAMP_WITH_LOCAL_TIMEZONE:
                return DataType.TIMESTAMP;
            case TIME:
            case TIME_WITH_TIMEZONE:
                return DataType.STRING;
            case BINARY:
            case VARBINARY:
            case BLOB:
            case LONGVARBINARY:
            case BFILE:
                return DataType.BYTES;
            case STRUCT:
            case SQLXML:
            case REF:
            case REF_CURSOR:
            case ARRAY:
                return DataType.JSON;
            case ROWID:
                return DataType.STRING;
            default:
                // SQL types not listed above fall back on the hint: a hint containing uuid maps to
                // BYTES, one containing json maps to JSON, and anything else, including no hint,
                // maps to STRING.
                String hint = Strings.nullToEmpty(typeHint).toLowerCase();
                if (hint.contains("uuid")) {
                    return DataType.BYTES;
                } else if (hint.contains("json")) {
                    return DataType.JSON;
                } else if (hint.contains("xml")) {
                }
                return DataType.STRING;
        }
    }
}
