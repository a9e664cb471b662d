/*
 * Maps every input, whatever its type or value, to null. It overrides all eight conversion
 * methods, so the base class's SqlRuntimeException is never thrown for a NULL field.
 */
package db.sqlnosql;

import com.google.gson.JsonElement;

import java.util.Date;

class NullConverter extends TypeConverter {
    @Override
    public Object fromString(String from) {
        return null;
    }

    @Override
    public Object fromBoolean(Boolean from) {
        return null;
    }

    @Override
    public Object fromBytes(byte[] from) {
        return null;
    }

    @Override
    public Object fromDate(Date from) {
        return null;
    }

    @Override
    public Object fromDouble(Double from) {
        return null;
    }

    @Override
    public Object fromInteger(Integer from) {
        return null;
    }

    @Override
    public Object fromJson(JsonElement json) {
        return null;
    }

    @Override
    public Object fromLong(Long from) {
        return null;
    }
}
