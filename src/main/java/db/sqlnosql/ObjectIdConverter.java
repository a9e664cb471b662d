/*
 * Builds BSON ObjectIds from byte cells, first fitting the bytes to the 12-byte ObjectId length.
 */
package db.sqlnosql;

import java.util.Arrays;

import org.bson.types.ObjectId;

class ObjectIdConverter extends TypeConverter {
    /**
     * Short arrays are zero-padded at the end, and long ones keep their last 12 bytes, so 16 bytes
     * keep indices 4 to 15; null gives 12 zero bytes.
     */
    static public byte[] padToObjectIdLength(byte[] from) {
        if (from == null) {
            return new byte[12];
        } else if (from.length < 12) {
            return Arrays.copyOf(from, 12);
        } else if (from.length > 12) {
            return Arrays.copyOfRange(from, from.length - 12, from.length);
        }
        return from;
    }

    @Override
    public Object fromBytes(byte[] from) {
        if (from == null) {
            // A null cell goes to the base class, which throws SqlRuntimeException.
            return super.fromBytes(from);
        }
        return new ObjectId(padToObjectIdLength(from));
    }
}
