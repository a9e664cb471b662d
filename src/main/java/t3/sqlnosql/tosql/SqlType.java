package t3.sqlnosql.tosql;

import db.sqlnosql.SqlFormat;

/**
 * The column types that documents are written to in SQL, each with its native type name in every
 * SQL dialect.
 */
public enum SqlType {
    TEXT,
    BOOL,
    BYTES,
    TIMESTAMP,
    DOUBLE,
    INT32,
    INT64,
    JSON;

    /**
     * The type as the dialect writes it in a CREATE TABLE statement. JSON is a native type only in
     * the dialect versions that have one; the others store it as text.
     */
    public String toNativeSqlType(SqlFormat format) {
        if (format.isMSSQL()) {
            switch (this) {
                case BOOL: return "BIT";
                case BYTES: return "VARBINARY(MAX)";
                case TIMESTAMP: return "DATETIME2";
                case DOUBLE: return "FLOAT";
                case INT32: return "INT";
                case INT64: return "BIGINT";
                default: return "NVARCHAR(MAX)";
            }
        }
        if (format.isSybase()) {
            switch (this) {
                case BOOL: return "BIT";
                case BYTES: return "IMAGE";
                case TIMESTAMP: return "DATETIME";
                case DOUBLE: return "FLOAT";
                case INT32: return "INT";
                case INT64: return "BIGINT";
                default: return "TEXT";
            }
        }
        if (format.isPostgres()) {
            switch (this) {
                case BOOL: return "BOOLEAN";
                case BYTES: return "BYTEA";
                case TIMESTAMP: return "TIMESTAMP";
                case DOUBLE: return "DOUBLE PRECISION";
                case INT32: return "INTEGER";
                case INT64: return "BIGINT";
                case JSON: return format.isJsonTypeSupported() ? "JSON" : "TEXT";
                default: return "TEXT";
            }
        }
        if (format.isOracle()) {
            switch (this) {
                case BOOL: return "NUMBER(1)";
                case BYTES: return "BLOB";
                case TIMESTAMP: return "TIMESTAMP";
                case DOUBLE: return "BINARY_DOUBLE";
                case INT32: return "NUMBER(10)";
                case INT64: return "NUMBER(19)";
                default: return "CLOB";
            }
        }
        switch (this) {
            case BOOL: return "BOOLEAN";
            case BYTES: return "LONGBLOB";
            case TIMESTAMP: return "DATETIME(3)";
            case DOUBLE: return "DOUBLE";
            case INT32: return "INT";
            case INT64: return "BIGINT";
            case JSON: return format.isJsonTypeSupported() ? "JSON" : "LONGTEXT";
            default: return "LONGTEXT";
        }
    }

    /**
     * The native type with the kind of value it holds, as the type choice lists it; for example
     * "BIGINT (Int64)".
     */
    public String toNativeDisplayString(SqlFormat format) {
        return toNativeSqlType(format) + " (" + name().charAt(0) + name().substring(1).toLowerCase() + ")";
    }
}
