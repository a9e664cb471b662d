/*
 * Maps cells to a Boolean field. Numbers are true when nonzero, strings when they are non-blank
 * after trimming, and byte arrays when they are non-empty; a null input of these types gives
 * false. Every route ends in fromBoolean.
 */
package db.sqlnosql;

import com.google.common.base.Strings;

class BooleanConverter extends TypeConverter {
    @Override
    public Object fromBoolean(Boolean from) {
        return from;
    }

    @Override
    public Object fromDouble(Double from) {
        return fromBoolean(from != null && from != 0);
    }

    @Override
    public Object fromInteger(Integer from) {
        return fromBoolean(from != null && from != 0);
    }

    @Override
    public Object fromLong(Long from) {
        return fromBoolean(from != null && from != 0);
    }

    @Override
    public Object fromString(String from) {
        // Whitespace-only text such as "  " counts as false.
        return fromBoolean(!Strings.nullToEmpty(from).trim().isEmpty());
    }

    @Override
    public Object fromBytes(byte[] from) {
        return fromBoolean(from != null && from.length > 0);
    }
}
