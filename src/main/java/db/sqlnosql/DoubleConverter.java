package db.sqlnosql;

import com.google.common.base.Strings;

import java.util.Date;

/**
 * Dates become Long milliseconds and booleans Double 1 or 0. Null or empty strings give Double
 * 0, and "1.5" gives 1.5. A null Integer or Long throws.
 */
class DoubleConverter extends TypeConverter {
    @Override
    public Object fromDate(Date from) {
        return from != null?from.getTime():0L;
    }

    @Override
    public Object fromInteger(Integer from) {
        return from.doubleValue();
    }

    @Override
    public Object fromLong(Long from) {
        return from.doubleValue();
    }

    @Override
    public Object fromBoolean(Boolean from) {
        return from != null && from? 1.0 : 0.0;
    }

    @Override
    public Object fromDouble(Double from) {
        return from;
    }

    @Override
    public Object fromString(String from) {
        if (Strings.isNullOrEmpty(from)){
            return 0.0;
        }

        try{
            return Double.parseDouble(from);
        }catch (Exception ex){
            return super.fromString(from);
        }
    }
}
