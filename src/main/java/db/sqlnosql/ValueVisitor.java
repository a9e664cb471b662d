/*
 * Links a cell's SQL data type to the matching TypeConverter method. Each visit method reads the
 * cell with the getter for that type and passes the value to the converter, and the converter's
 * result becomes the field value. RowMapper builds one visitor per cell and dispatches it through
 * the data type's visit.
 */
package db.sqlnosql;

import t3.sqlnosql.data.ColumnValue;
import t3.sqlnosql.data.DataTypeVisitor;

class ValueVisitor implements DataTypeVisitor {
    final TypeConverter converter;
    final ColumnValue column;
    final RowMapper mapper;

    ValueVisitor(RowMapper mapper, TypeConverter converter, ColumnValue column) {
        this.mapper = mapper;
        this.converter = converter;
        this.column = column;
    }

    @Override
    public Object visitString() {
        return converter.fromString(column.getAsString());
    }

    @Override
    public Object visitBool() {
        return converter.fromBoolean(column.getAsBoolean());
    }

    @Override
    public Object visitBytes() {
        return converter.fromBytes(column.getAsBytes());
    }

    @Override
    public Object visitTimestamp() {
        // Timestamps become a Date through the mapper's InstantConverter before conversion.
        return converter.fromDate(column.toDate(mapper.connection));
    }

    @Override
    public Object visitDouble() {
        return converter.fromDouble(column.getAsDouble());
    }

    @Override
    public Object visitInt32() {
        return converter.fromInteger(column.getAsInteger());
    }

    @Override
    public Object visitInt64() {
        return converter.fromLong(column.getAsLong());
    }

    @Override
    public Object visitJson() {
        return converter.fromJson(column.getAsJsonElement());
    }
}
