/*
 * Maps each document data type to a SqlType. Every visit method delegates to a public per-type
 * method that returns a fixed constant, so a subclass can override one of those to change a single
 * mapping.
 */
package t3.utils.migration;

import t3.sqlnosql.data.DataTypeVisitor;
import t3.sqlnosql.tosql.SqlType;

/**
 * Holds no state apart from the SchemaReader kept in context, which these methods do not read.
 */
class SqlColumnTypeMapper implements DataTypeVisitor<SqlType> {

    final SchemaReader context;

    SqlColumnTypeMapper(SchemaReader context) {
        this.context = context;
    }

    /**
     * String values reach TEXT through textType, so overriding textType alone also changes this
     * result.
     */
    @Override
    public SqlType visitString() {
        return textType();
    }

    @Override
    public SqlType visitBool() {
        return boolType();
    }

    @Override
    public SqlType visitBytes() {
        return bytesType();
    }

    @Override
    public SqlType visitTimestamp() {
        return timestampType();
    }

    @Override
    public SqlType visitDouble() {
        return doubleType();
    }

    @Override
    public SqlType visitInt32() {
        return int32Type();
    }

    @Override
    public SqlType visitJson() {
        return jsonType();
    }

    @Override
    public SqlType visitInt64() {
        return int64Type();
    }

    public SqlType textType() {
        return SqlType.TEXT;
    }

    public SqlType boolType() {
        return SqlType.BOOL;
    }

    public SqlType timestampType() {
        return SqlType.TIMESTAMP;
    }

    public SqlType doubleType() {
        return SqlType.DOUBLE;
    }

    public SqlType int32Type() {
        return SqlType.INT32;
    }

    public SqlType int64Type() {
        return SqlType.INT64;
    }

    public SqlType jsonType() {
        return SqlType.JSON;
    }

    public SqlType bytesType() {
        return SqlType.BYTES;
    }
}
