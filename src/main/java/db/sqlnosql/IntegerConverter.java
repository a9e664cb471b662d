/*
 * Converts cells to Integer fields. Booleans give 1 or 0, null or empty strings give 0, and longs
 * and doubles are narrowed.
 */
package db.sqlnosql;

import com.google.common.base.Strings;

import java.util.Date;

class IntegerConverter extends TypeConverter {
    @Override
    public Object fromDate(Date from) {
        // Dates come out as a Long of epoch milliseconds, not as an Integer.
        return from != null?from.getTime():0L;
    }

    @Override
    public Object fromInteger(Integer from) {
        return from;
    }

    @Override
    public Object fromLong(Long from) {
        // intValue keeps only the low 32 bits, so 4294967297L becomes 1; a null Long throws.
        return from.intValue();
    }

    @Override
    public Object fromBoolean(Boolean from) {
        return from != null && from? 1 : 0;
    }

    @Override
    public Object fromDouble(Double from) {
        // Doubles are truncated toward zero, so 3.9 becomes 3.
        return from.intValue();
    }

    @Override
    public Object fromString(String from) {
        if (Strings.isNullOrEmpty(from)){
            return 0;
        }

        try{
            // Text such as "1.5" fails parseInt and falls through to the base class, which throws
            // SqlRuntimeException.
            return Integer.parseInt(from);
        }catch (Exception ex){
            return super.fromString(from);
        }
    }
}
