/*
 * Converts each supported source value to text. Byte arrays become Base64, and every other type
 * goes through StringUtils3.toStringValue.
 */
package db.sqlnosql;

import com.google.common.io.BaseEncoding;
import com.google.gson.JsonElement;

import java.util.Date;

import app.utils.StringUtils3;

class DefaultConverter extends TypeConverter {

    @Override
    public Object fromString(String value) {
        return StringUtils3.toStringValue(value);
    }

    @Override
    public Object fromBoolean(Boolean value) {
        return StringUtils3.toStringValue(value);
    }

    @Override
    public Object fromBytes(byte[] value) {
        // Uses the standard Base64 alphabet with padding, e.g. the bytes {1, 2, 3} become "AQID".
        return BaseEncoding.base64().encode(value);
    }

    @Override
    public Object fromDate(Date value) {
        return StringUtils3.toStringValue(value);
    }

    @Override
    public Object fromDouble(Double value) {
        return StringUtils3.toStringValue(value);
    }

    @Override
    public Object fromInteger(Integer value) {
        return StringUtils3.toStringValue(value);
    }

    @Override
    public Object fromJson(JsonElement value) {
        return StringUtils3.toStringValue(value);
    }

    @Override
    public Object fromLong(Long value) {
        return StringUtils3.toStringValue(value);
    }
}
