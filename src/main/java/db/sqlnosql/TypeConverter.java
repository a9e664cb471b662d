/*
 * Base of the converters that turn a SQL cell's Java value into the value stored for a document
 * field type. forType picks a converter by target FieldType from a static registry of suppliers
 * and creates a fresh instance on each call. Every base method throws SqlRuntimeException, so a
 * subclass handles only the source types it overrides, and every other pairing fails.
 */
package db.sqlnosql;

import com.google.gson.JsonElement;

import java.util.Date;
import java.util.EnumMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import t3.utils.document.FieldType;

public class TypeConverter {
    /**
     * Filled once by the static initializer; each supplier builds a new converter, so no instance
     * is shared between cells.
     */
    protected static final EnumMap<FieldType, Supplier<TypeConverter>> converters = new EnumMap<>(FieldType.class);

    static {
        initialize();
    }

    public static TypeConverter forType(FieldType type) {
        if (type == null) {
            return new DefaultConverter2();
        }

        // A field type with no entry gets a plain TypeConverter, which throws on every input.
        return converters.getOrDefault(type, TypeConverter::new).get();
    }

    private static void initialize() {
        converters.put(FieldType.STRING, () -> new DefaultConverter());
        converters.put(FieldType.BOOLEAN, () -> new BooleanConverter());
        converters.put(FieldType.REGEX, () -> new RegexConverter());
        converters.put(FieldType.NULL, () -> new NullConverter());
        converters.put(FieldType.BINARY, () -> new BinaryConverter());
        converters.put(FieldType.OBJECT_ID, () -> new ObjectIdConverter());
        converters.put(FieldType.NUMBER, () -> new DoubleConverter());
        converters.put(FieldType.NUMBER_DECIMAL, () -> new DecimalConverter());
        converters.put(FieldType.NUMBER_INT, () -> new IntegerConverter());
        converters.put(FieldType.NUMBER_LONG, () -> new LongConverter());
        // Structured types share JsonConverter, dates and timestamps share DateConverter, and
        // UNDEFINED and UNKNOWN keep values as they are through DefaultConverter2.
        Stream.of(FieldType.ARRAY, FieldType.OBJECT, FieldType.DOCUMENT, FieldType.ARRAY_DOCUMENT).forEach(_type -> converters.put(_type, () -> new JsonConverter()));
        Stream.of(FieldType.DATE, FieldType.TIMESTAMP).forEach(fieldType -> converters.put(fieldType, () -> new DateConverter()));
        Stream.of(FieldType.UNDEFINED, FieldType.UNKNOWN).forEach(_type -> converters.put(_type, () -> new DefaultConverter2()));
        Stream.of(FieldType.CODE, FieldType.CODE_WITH_SCOPE, FieldType.SYMBOL).forEach(_type -> converters.put(_type, () -> new DefaultConverter()));
    }

    protected TypeConverter() {
    }

    public Object fromString(String from) {
        // This is the default for source types a subclass does not accept; RowMapper passes the
        // exception to the context's error handler.
        throw new SqlRuntimeException();
    }

    public Object fromBoolean(Boolean from) {
        throw new SqlRuntimeException();
    }

    public Object fromBytes(byte[] from) {
        throw new SqlRuntimeException();
    }

    public Object fromDate(Date from) {
        throw new SqlRuntimeException();
    }

    public Object fromDouble(Double from) {
        throw new SqlRuntimeException();
    }

    public Object fromInteger(Integer from) {
        throw new SqlRuntimeException();
    }

    public Object fromJson(JsonElement json) {
        throw new SqlRuntimeException();
    }

    public Object fromLong(Long from) {
        throw new SqlRuntimeException();
    }
}
