package db.sqlnosql;

import com.google.common.base.Strings;

import java.util.Date;

/**
 * Doubles are truncated, so 3.9 becomes 3. Booleans give Long 1 or 0, and null or empty strings
 * give Long 0. A null Integer or Double throws.
 */
class LongConverter extends TypeConverter {
    @Override
    public Object fromDate(Date from) {
        return from != null?from.getTime():0L;
    }

    @Override
    public Object fromInteger(Integer from) {
        return from.longValue();
    }

    @Override
    public Object fromLong(Long from) {
        return from;
    }

    @Override
    public Object fromBoolean(Boolean from) {
        return from != null && from? 1L : 0L;
    }

    @Override
    public Object fromDouble(Double from) {
        return from.longValue();
    }

    @Override
    public Object fromString(String from) {
        if (Strings.isNullOrEmpty(from)){
            return 0L;
        }

        try{
            return Long.parseLong(from);
        }catch (Exception ex){
            return super.fromString(from);
        }
    }
}
