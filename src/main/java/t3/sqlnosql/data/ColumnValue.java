/*
 * Wraps one raw column value together with its Column and a masked flag, and converts it on demand
 * to a string, boolean, bytes, number, JSON or date. Each getAs accessor returns null when the
 * value is masked, is null, or has a type that accessor does not handle. The string and byte
 * accessors read Clob and Blob contents fully, and log any read failure before returning null.
 * getAsJsonElement builds on getAsString, and toDate hands the whole cell to an InstantConverter.
 */
package t3.sqlnosql.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.pmw.tinylog.Logger;

import t3.sqlnosql.jdbc.InstantConverter;

public class ColumnValue    {

    private final Column column;
    private final Object value;
    /**
     * When true, every getAs accessor returns null whatever the value holds, while getValue still
     * returns the raw object.
     */
    private final boolean masked;

    public ColumnValue(Column column, Object value, boolean masked) {
        this.column = column;
        this.value = value;
        this.masked = masked;
    }

    public Column getColumn() {
        return column;
    }

    public Object getValue() {
        return value;
    }

    public boolean isMasked() {
        return masked;
    }

    /**
     * The type comes from the column's mapping, not from the runtime class of value, so the two
     * can disagree.
     */
    public DataType getDataType() {
        return getColumn().getMappedType();
    }


    /**
     * A String is returned as is, a Clob is copied in full through its character stream, and a
     * byte array is decoded as UTF-8. Any other object, including one whose class is named
     * PGobject, falls back to toString.
     */
    public String getAsString() {

        if (!masked && value != null) {
            try {
                if (value instanceof String) {
                    return (String) value;
                } else if (value instanceof Clob) {

                    try (Reader reader = ((Clob) value).getCharacterStream())   {
                        StringWriter sw = new StringWriter();
                        IOUtils.copy(reader, sw);
                        return sw.toString();
                    }
                } else if (value.getClass().getSimpleName().equals("PGobject")) {
                    return value.toString();
                } else if (value instanceof byte[]) {
                    return new String((byte[])value, "UTF-8");
                } else {
                    return value.toString();
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return null;
    }

    public Boolean getAsBoolean() {

        if (!masked && value != null) {
            if (value instanceof Boolean) {
                return (Boolean) value;
            } else if (value instanceof String) {
                // A string must hold an integer: "0" gives false and "5" gives true, while a
                // string such as "true" makes parseInt throw, and this method does not catch it.
                return Integer.parseInt((String) value) != 0;
            } else
                return null;
        }

        return null;
    }

    public byte[] getAsBytes() {

        if (!masked && value != null) {

            try {

                if (value instanceof byte[]) {
                    return (byte[]) value;
                } else if (value instanceof UUID) {

                    UUID uuid = (UUID)value;
                    // ByteBuffer writes big-endian by default, so the 16 bytes hold the most
                    // significant half first and the least significant half second.
                    ByteBuffer bb = ByteBuffer.wrap (new byte[16]);
                    bb.putLong(uuid.getMostSignificantBits());
                    bb.putLong(uuid.getLeastSignificantBits());
                    return bb.array();
                } else if (value instanceof Blob) {

                    // try-with-resources closes the stream even if the read fails. Any type not
                    // handled here, such as a String, falls through and yields null.
                    try (InputStream in = ((Blob) value).getBinaryStream()) {
                        return IOUtils.toByteArray(in);
                    }
                }

            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return null;
    }

    public Double getAsDouble() {

        if (!masked && value != null) {
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            } else
                return null;
        }

        return null;

    }





    public Integer getAsInteger() {

        if (!masked && value != null) {
            if (value instanceof Number) {
                // intValue narrows without range checks: a Long of 4294967297 becomes 1, and a
                // Double of 3.9 becomes 3.
                return ((Number) value).intValue();
            } else
                return null;
        }
        return null;
    }

    public Long getAsLong() {


        if (!masked && value != null) {
            if (value instanceof Number) {
                return ((Number) value).longValue();
            } else
                return null;
        }
        return null;
    }

    public JsonElement getAsJsonElement() {

        // A masked or null value gives a null string here; whatever the parser throws on it, or on
        // text that is not JSON, is logged as a warning and turns into null.
        String json = getAsString();
        try {
            return new JsonParser().parse(json);
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    public Date toDate(InstantConverter instantReader) {

        // An empty conversion result becomes null instead of a Date.
        return instantReader.convert(this)
                .map(Date::from)
                .orElse(null);
    }
}
