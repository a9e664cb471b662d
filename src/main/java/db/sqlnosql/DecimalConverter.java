package db.sqlnosql;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.Date;

import org.bson.types.Decimal128;

/**
 * Not every result is Decimal128. Dates become Long milliseconds and doubles stay Double;
 * booleans give Decimal128 1 or 0, and null or empty strings give Decimal128 0.
 */
class DecimalConverter extends TypeConverter {
    @Override
    public Object fromDate(Date from) {
        return from != null?from.getTime():0L;
    }

    @Override
    public Object fromInteger(Integer from) {
        return new Decimal128(from);
    }

    @Override
    public Object fromLong(Long from) {
        return new Decimal128(from);
    }

    @Override
    public Object fromBoolean(Boolean from) {
        return new Decimal128(from != null && from? 1 : 0);
    }

    @Override
    public Object fromDouble(Double from) {
        return from;
    }

    @Override
    public Object fromString(String from) {
        if (Strings.isNullOrEmpty(from)){
            return new Decimal128(0);
        }

        try{
            return new Decimal128(new BigDecimal(from));
        }catch (Exception ex){
            // An unparsable string such as "abc" ends in SqlRuntimeException.
            return super.fromString(from);
        }
    }
}
