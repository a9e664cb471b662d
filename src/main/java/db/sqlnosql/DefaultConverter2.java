/*
 * Keeps each cell's own Java type. Strings, booleans, dates and numbers pass through unchanged,
 * bytes become a BSON Binary with null mapped to an empty one, and JSON becomes native values
 * through JsonUtils.toNative. TypeConverter.forType uses it when no field type is given.
 */
package db.sqlnosql;

import com.google.gson.JsonElement;

import java.util.Date;

import org.bson.types.Binary;

import t3.utils.json.JsonUtils;

class DefaultConverter2 extends TypeConverter {

    @Override
    public Object fromString(String from) {
        return from;
    }

    @Override
    public Object fromBoolean(Boolean from) {
        return from;
    }

    @Override
    public Object fromBytes(byte[] from) {
        return from != null ? new Binary(from) : new Binary(new byte[0]);
    }

    @Override
    public Object fromDate(Date from) {
        return from;
    }

    @Override
    public Object fromDouble(Double from) {
        return from;
    }

    @Override
    public Object fromInteger(Integer from) {
        return from;
    }

    @Override
    public Object fromJson(JsonElement json) {
        // A null JSON element yields null and never reaches toNative.
        if (json == null) {
            return null;
        }

        return JsonUtils.toNative(json);
    }

    @Override
    public Object fromLong(Long from) {
        return from;
    }
}
