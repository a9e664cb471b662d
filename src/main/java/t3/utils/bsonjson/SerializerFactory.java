/*
 * Each public method only chooses the four flags of build. build then assembles a fresh
 * DispatchingSerializer by registering a serializer for each value class. The flags pick shell or
 * JSON syntax, whether ints and longs are wrapped, and whether containers are indented. Container
 * serializers get the dispatcher itself, so their parts go back through it.
 */
package t3.utils.bsonjson;

import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import app.utils.SerializationMode;
import t3.utils.document.ArrayField2;
import t3.utils.document.DocumentField;
import t3.utils.formatter.FormatterFactory;
import t3.utils.serialization.json.binary.BinarySerializer;

/**
 * Builds the serializers of the text flavours. Shell: mongo shell syntax (ObjectId("..."),
 * ISODate("..."), NumberInt(1), NumberLong(2), /re/i, ...). Strict: extended JSON with
 * $-wrappers ({ "$oid" : "..." }, { "$date" : "..." }, { "$numberLong" : "2" }, ...), plain ints.
 * Canonical: strict, with ints as { "$numberInt" : "1" } too. Relaxed: strict, with ints and longs
 * as plain numbers. createSerializer and relaxedSerializer write over several lines; standard
 * (strict) and canonical write one line. Each call gives a new serializer with its own writer.
 */
public class SerializerFactory {
	/**
	 * The single instance exists only for the instance method serialize; the static factories
	 * don't need it.
	 */
	private static final SerializerFactory INSTANCE = new SerializerFactory();

	public static SerializerFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Writes the value in shell syntax over several lines.
	 */
	public void serialize(Object value, StringBuilder output, SerializationMode mode) {
		// A new serializer is built on each call, so no writer state carries over from one call to
		// the next.
		createSerializer(false).writeValue(value, output, mode);
	}

	public static Serializer getSerializer() {
		return createSerializer(false);
	}

	/**
	 * Strict extended JSON when strict, else shell syntax; several lines.
	 */
	public static Serializer createSerializer(boolean strict) {
		// Shell is !strict. With wrapInt false and wrapLong true, createSerializer(true) runs
		// build(false, false, true, true): plain ints, longs as $numberLong, indented.
		return build(!strict, false, true, true);
	}

	public static Serializer standardSerializer() {
		// Standard is JSON with longs wrapped and ints plain, written on one line.
		return build(false, false, true, false);
	}

	public static Serializer relaxedSerializer() {
		// Relaxed wraps neither ints nor longs, so 2L is written as 2, and the output is indented.
		return build(false, false, false, true);
	}

	public static Serializer canonicalSerializer() {
		// Canonical wraps both ints and longs and writes one line.
		return build(false, true, true, false);
	}

	private static Serializer build(boolean shell, boolean wrapInt, boolean wrapLong, boolean pretty) {
		DispatchingSerializer d = new DispatchingSerializer();
		// The pretty flag picks the indenting writer or the plain one.
		d.setWriter(pretty ? FormatterFactory.createIndentFormatter() : FormatterFactory.createPlainFormatter());
		d.register(ArrayField2.class, pretty ? new PrettyDocumentSerializer(d) : new DocumentSerializer(d));
		d.register(DocumentField.class, new FieldSerializer(d));
		d.register(ArrayList.class, pretty ? new PrettyArraySerializer(d) : new ArraySerializer(d));
		// A List that is not an ArrayList always gets the flat ArraySerializer, even when pretty
		// is set.
		d.register(List.class, new ArraySerializer(d));
		d.register(Map.class, pretty ? new PrettyMapSerializer(d) : new MapSerializer(d));
		d.register(String.class, new StringSerializer());
		d.register(Character.class, new StringSerializer());
		d.register(Symbol.class, new SymbolSerializer());
		d.register(Boolean.class, new ToStringSerializer());
		d.register(Double.class, new ToStringSerializer());
		d.register(Short.class, new ToStringSerializer());
		d.register(Byte.class, new ToStringSerializer());
		d.register(Float.class, new FloatSerializer());
		// Shell comes first, then wrapInt. For the value 1, canonical gets NumberIntJsonSerializer
		// while standard and relaxed get ToStringSerializer.
		d.register(Integer.class, shell ? new NumberIntShellSerializer() : wrapInt ? new NumberIntJsonSerializer() : new ToStringSerializer());
		// Shell overrides wrapLong, so the shell always gets the NumberLong form. Only relaxed
		// reaches ToStringSerializer.
		d.register(Long.class, shell ? new NumberLongShellSerializer() : wrapLong ? new NumberLongJsonSerializer() : new ToStringSerializer());
		d.register(ObjectId.class, shell ? new ObjectIdShellSerializer() : new ObjectIdJsonSerializer());
		d.register(BSONTimestamp.class, shell ? new TimestampShellSerializer() : new TimestampJsonSerializer());
		d.register(Pattern.class, shell ? new RegexSerializer() : new RegexJsonSerializer());
		d.register(MinKey.class, shell ? new MinKeyShellSerializer() : new MinKeyJsonSerializer());
		d.register(MaxKey.class, shell ? new MaxKeyShellSerializer() : new MaxKeyJsonSerializer());
		d.register(BsonUndefined.class, shell ? new UndefinedShellSerializer() : new UndefinedJsonSerializer());
		// DateSerializer takes the shell flag itself rather than being split into two classes.
		d.register(Date.class, new DateSerializer(shell));
		// One BinarySerializer instance is registered under three keys, its own class among them.
		BinarySerializer binary = new BinarySerializer(shell);
		d.register(BinarySerializer.class, binary);
		d.register(Binary.class, binary);
		d.register(UUID.class, binary);
		// One instance covers all eight types. It is built with the dispatcher so that the code,
		// scopes, ids and timestamps it holds are written by their own serializers.
		ExtendedTypeSerializer extended = new ExtendedTypeSerializer(d, shell);
		for (Class<?> type : new Class<?>[] { Decimal128.class, Code.class, CodeWScope.class, CodeWithScope.class, DBRef.class,
				BsonDbPointer.class, BsonTimestamp.class, BsonRegularExpression.class }) {
			d.register(type, extended);
		}
		return d;
	}
}
