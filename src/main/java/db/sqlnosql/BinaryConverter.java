/*
 * Turns byte cells into a BSON Binary, with null giving an empty Binary, and booleans into a
 * one-byte Binary of 1 or 0.
 */
package db.sqlnosql;

import org.bson.types.Binary;

class BinaryConverter extends TypeConverter {
    @Override
    public Object fromBytes(byte[] from) {
        return from != null ? new Binary(from) : new Binary(new byte[0]);
    }

    @Override
    public Object fromBoolean(Boolean from) {
        return fromBytes(new byte[]{(byte) (from ? 1 : 0)});
    }
}
