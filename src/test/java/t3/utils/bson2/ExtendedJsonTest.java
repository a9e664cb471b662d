/*
 * Checks JsonParser2 against mongo shell syntax and extended JSON wrappers, and the serializers
 * against round trips. Text is parsed, written by the relaxed, strict and canonical serializers,
 * and parsed again, and the result must equal the original. Parse errors must report their offset,
 * line and column. Successive documents in one text can be read by passing on the offset each
 * parse returns. One parser instance is reused by all the tests.
 */
package t3.utils.bson2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import app.utils.SerializationMode;
import t3.utils.bsonjson.Serializer;
import t3.utils.bsonjson.SerializerFactory;
import t3.utils.json.JsonParseException;
import t3.utils.json.format.JsonFormatter;

/**
 * The JSON rules the query boxes, editors and JSON view rest on: shell values and extended JSON
 * wrappers are read, written back in each flavour and read again unchanged; errors say where.
 */
class ExtendedJsonTest {
	/**
	 * The object id used wherever a test needs one.
	 */
	static final String OID = "5f1d7a3b2c4e5a6b7c8d9e0f";
	/**
	 * The sixteen bytes that the UUID() and PYUUID() values in readsShellValues must hold, as
	 * written in hex.
	 */
	static final byte[] UUID_BYTES = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef,
			0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef };
	final JsonParser2 parser = new JsonParser2();

	@Test
	void readsShellValues() throws JsonParseException {
		BasicDBObject o = parser.parse("{ _id: ObjectId('" + OID + "'), // comment\n"
				+ " d: ISODate(\"2020-01-31T10:00:00.5+01:00\"), nd: new Date(1500), l: NumberLong(\"9007199254740993\"),"
				+ " i: NumberInt(3), n: NumberDecimal(\"1.50\"), whole: 7, big: 3000000000, real: 2.5e1,"
				+ " u: UUID(\"01234567-89ab-cdef-0123-456789abcdef\"), j: JUUID(\"0123456789abcdef0123456789abcdef\"),"
				+ " c: CSUUID(\"0123456789abcdef0123456789abcdef\"), p: PYUUID(\"0123456789abcdef0123456789abcdef\"),"
				+ " b: BinData(128, \"AQI=\"), h: HexData(0, \"0a0B\"), t: Timestamp(5, 1), r: /a\\/b+c/im,"
				+ " mn: MinKey, mx: MaxKey(), ref: DBRef(\"c\", ObjectId(\"" + OID + "\"), \"db\"), un: undefined,"
				+ " f: function (a) { return '}'; }, s: 'it\\'s \\u00e9' }");
		assertEquals(new ObjectId(OID), o.get("_id"));
		// 10:00:00.5 at +01:00 is 09:00:00.5 UTC. 1580428800000 (2020-01-31 UTC midnight) plus
		// nine hours plus 500 ms gives 1580461200500.
		assertEquals(new Date(1580461200500L), o.get("d"));
		assertEquals(new Date(1500), o.get("nd"));
		// 2^53+1 cannot be held by a double, so the quoted NumberLong keeps the exact value.
		assertEquals(9007199254740993L, o.get("l"));
		assertEquals(3, o.get("i"));
		assertEquals(Decimal128.parse("1.50"), o.get("n"));
		// An unwrapped integer becomes an Integer when it fits, a Long when it does not, and an
		// exponent makes it a Double.
		assertEquals(7, o.get("whole"));
		assertEquals(3000000000L, o.get("big"));
		assertEquals(25.0, o.get("real"));
		assertEquals(new Binary((byte) 4, UUID_BYTES), o.get("u"));
		// JUUID stores the first eight bytes in reverse order.
		assertArrayEquals(new byte[] { (byte) 0xef, (byte) 0xcd, (byte) 0xab, (byte) 0x89, 0x67, 0x45, 0x23, 0x01 },
				java.util.Arrays.copyOf(((Binary) o.get("j")).getData(), 8));
		// CSUUID swaps the bytes within the first group of four and within each of the next two
		// pairs.
		assertArrayEquals(new byte[] { 0x67, 0x45, 0x23, 0x01, (byte) 0xab, (byte) 0x89, (byte) 0xef, (byte) 0xcd },
				java.util.Arrays.copyOf(((Binary) o.get("c")).getData(), 8));
		assertEquals(new Binary((byte) 3, UUID_BYTES), o.get("p"));
		// The BinData subtype is given in decimal, so 128 is subtype 0x80.
		assertEquals(new Binary((byte) 0x80, new byte[] { 1, 2 }), o.get("b"));
		// HexData accepts upper and lower case hex digits.
		assertEquals(new Binary((byte) 0, new byte[] { 10, 11 }), o.get("h"));
		assertEquals(new BsonTimestamp(5, 1), o.get("t"));
		// The escaped slash inside the regex literal becomes a plain slash, and the flags are
		// kept.
		assertEquals(new BsonRegularExpression("a/b+c", "im"), o.get("r"));
		assertTrue(o.get("mn") instanceof MinKey && o.get("mx") instanceof MaxKey && o.get("un") instanceof BsonUndefined);
		// A DBRef with a database name becomes a pointer whose namespace is "db.c".
		assertEquals(new BsonDbPointer("db.c", new ObjectId(OID)), o.get("ref"));
		// The function text is kept verbatim, and the '}' inside its string does not end it.
		assertEquals(new Code("function (a) { return '}'; }"), o.get("f"));
		assertEquals("it's \u00e9", o.get("s"));
	}

	@Test
	void readsExtendedJsonWrappers() throws JsonParseException {
		DBObject o = parser.parse("{\"o\": {\"$oid\": \"" + OID + "\"}, \"d\": {\"$date\": \"2020-01-31T10:00:00Z\"},"
				+ " \"dn\": {\"$date\": {\"$numberLong\": \"1500\"}}, \"l\": {\"$numberLong\": \"5\"}, \"i\": {\"$numberInt\": \"6\"},"
				+ " \"n\": {\"$numberDecimal\": \"2.5\"}, \"b\": {\"$binary\": \"AQI=\", \"$type\": \"80\"},"
				+ " \"t\": {\"$timestamp\": {\"t\": 5, \"i\": 1}}, \"r\": {\"$regex\": \"^a\", \"$options\": \"i\"},"
				+ " \"mn\": {\"$minKey\": 1}, \"ref\": {\"$ref\": \"c\", \"$id\": {\"$oid\": \"" + OID + "\"}, \"$db\": \"db\"},"
				+ " \"notRef\": {\"$ref\": \"c\", \"$id\": {\"$oid\": \"" + OID + "\"}, \"x\": 1}, \"notDate\": {\"$date\": \"soon\"}}");
		assertEquals(new ObjectId(OID), o.get("o"));
		// 10:00 UTC on 2020-01-31 is 1580428800000 plus 36000000 ms.
		assertEquals(new Date(1580464800000L), o.get("d"));
		assertEquals(new Date(1500), o.get("dn"));
		assertEquals(5L, o.get("l"));
		assertEquals(6, o.get("i"));
		assertEquals(Decimal128.parse("2.5"), o.get("n"));
		// In the wrapper, $type is a hex string, so "80" is subtype 0x80.
		assertEquals(new Binary((byte) 0x80, new byte[] { 1, 2 }), o.get("b"));
		assertEquals(new BsonTimestamp(5, 1), o.get("t"));
		assertEquals(new BsonRegularExpression("^a", "i"), o.get("r"));
		assertTrue(o.get("mn") instanceof MinKey);
		assertEquals(new BsonDbPointer("db.c", new ObjectId(OID)), o.get("ref"));
		// Not wrappers: a third key other than $db, and a date that is no date, stay documents.
		assertEquals(1, ((DBObject) o.get("notRef")).get("x"));
		assertEquals("soon", ((DBObject) o.get("notDate")).get("$date"));
	}

	@Test
	void writtenValuesReadBackUnchanged() throws JsonParseException {
		BasicDBObject original = parser.parse("{_id: ObjectId(\"" + OID + "\"), d: ISODate(\"2020-01-31T10:00:00.123Z\"),"
				+ " l: NumberLong(5), i: NumberInt(3), x: 2.0, n: NumberDecimal(\"1.5\"), u: UUID(\"0123456789abcdef0123456789abcdef\"),"
				+ " b: BinData(200, \"AQI=\"), t: Timestamp(5, 1), r: /a\\/b+/i, mn: MinKey, mx: MaxKey, un: undefined,"
				+ " ref: DBRef(\"c\", ObjectId(\"" + OID + "\")), s: \"q\\\"x\\n\", arr: [1, {z: true}, null, []], e: {},"
				+ " code: {$code: \"x = 1\"}, scope: {$code: \"function () {}\", $scope: {k: 1}}, f: function () { return 1; }}");
		// Each serializer's output must parse back to a value equal to the original.
		for (Serializer serializer : new Serializer[] { SerializerFactory.createSerializer(false),
				SerializerFactory.createSerializer(true), SerializerFactory.canonicalSerializer() }) {
			StringBuilder text = new StringBuilder();
			serializer.writeValue(original, text, SerializationMode.NONE);
			assertEquals(original, parser.parse(text.toString()), text.toString());
		}
		StringBuilder shell = new StringBuilder();
		SerializerFactory.getInstance().serialize(original, shell, SerializationMode.NONE);
		// The shell form writes ObjectId and ISODate calls and keeps the milliseconds.
		assertTrue(shell.toString().contains("\"_id\" : ObjectId(\"" + OID + "\")"), shell.toString());
		assertTrue(shell.toString().contains("\"d\" : ISODate(\"2020-01-31T10:00:00.123Z\")"), shell.toString());
		// The query editor lays the text out on lines; the result still reads the same.
		String laidOut = new JsonFormatter(2).format(shell.toString().replace("\n", " "));
		assertTrue(laidOut.contains("\n  \"l\": NumberLong(5),\n"), laidOut);
		assertEquals(original, parser.parse(laidOut));
	}

	@Test
	void errorsSayWhere() {
		JsonParseException e = assertThrows(JsonParseException.class, () -> parser.parse("{a:[1}"));
		assertEquals(5, e.getOffset());
		assertEquals(1, e.getLine());
		assertEquals(6, e.getColumn());
		// A regex at the end of a line counts that line break once.
		e = assertThrows(JsonParseException.class, () -> parser.parse("{a: /x/\n, b: ObjectId(\"zz\")}"));
		assertEquals(2, e.getLineNumber());
		assertEquals(15, e.getColumnNumber());
		e = assertThrows(JsonParseException.class, () -> parser.parse("{\n a: 1\n b: 2}"));
		assertEquals(3, e.getLine());
		// The missing comma is reported at 'b' on the third line.
		assertEquals(2, e.getColumn());
		e = assertThrows(JsonParseException.class, () -> parser.parse("{a: 'x}"));
		// The unterminated string is reported at its opening quote.
		assertEquals(4, e.getPosition());
		assertThrows(JsonParseException.class, () -> parser.parse("{a: 1", false));
		// With false as the second argument, even a complete document is refused.
		assertThrows(JsonParseException.class, () -> parser.parse("{a: 1}", false));
		assertThrows(JsonParseException.class, () -> parser.parse("{a: DBRef('c', xyz)}"));
	}

	@Test
	void readsDocumentsOneAfterAnother() throws JsonParseException {
		String text = "{a: 1}\n{b: ISODate(\"2020-01-01\")}  ";
		BasicDBObject first = new BasicDBObject();
		// The document is read into the object passed in, and the first element of the pair is the
		// offset for the next call.
		Pair<Integer, BasicDBObject> result = parser.parse(text, first, 0, true);
		assertEquals(1, first.get("a"));
		int end = result.getFirst();
		BasicDBObject second = new BasicDBObject();
		end = parser.parse(text, second, end, true).getFirst();
		assertEquals(new Date(1577836800000L), second.get("b"));
		// Only whitespace remains after the second document, so the offset returned is -1.
		assertEquals(-1, (int) parser.parse(text, new BasicDBObject(), end, true).getFirst());
		// The second document, starting at offset 6, is unfinished.
		assertThrows(JsonParseException.class, () -> parser.parse("{a: 1}{b: ", new BasicDBObject(), 6, true));
	}

	@Test
	void compiledPatternsAreWrittenAsRegex() throws JsonParseException {
		StringBuilder text = new StringBuilder();
		// The CASE_INSENSITIVE flag is written as the "i" option of a $regex wrapper.
		SerializerFactory.standardSerializer().writeValue(new BasicDBObject("p", Pattern.compile("^a", Pattern.CASE_INSENSITIVE)), text,
				SerializationMode.NONE);
		assertEquals("{ \"p\" : { \"$regex\" : \"^a\", \"$options\" : \"i\" } }", text.toString());
		// The wrapper reads back as a BsonRegularExpression, not as a Pattern.
		assertEquals(new BsonRegularExpression("^a", "i"), parser.parse(text.toString()).get("p"));
	}
}
