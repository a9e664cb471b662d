/*
 * Produces Date fields: Dates pass through, and integers or longs are read as epoch milliseconds,
 * so 1000 gives one second past the epoch.
 */
package db.sqlnosql;

import java.util.Date;

class DateConverter extends TypeConverter {
    @Override
    public Object fromDate(Date from){
        return from;
    }

    @Override
    public Object fromInteger(Integer from) {
        return fromDate(new Date(from));
    }

    @Override
    public Object fromLong(Long from) {
        return fromDate(new Date(from));
    }

    @Override
    public Object fromString(String from) {
        // Strings are not parsed; the base class throws SqlRuntimeException.
        return super.fromString(from);
    }
}
