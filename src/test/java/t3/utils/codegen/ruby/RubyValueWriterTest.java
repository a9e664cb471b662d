/*
 * Checks how RubyValueWriter writes each value as Ruby source: plain literals, BSON gem
 * constructors and nested hashes and arrays. Nested containers are indented four spaces per level.
 * Every test builds its text through the ruby helper, which uses the NONE mode and normalises line
 * separators. The writer keeps a set of required libraries that grows as values need them, so its
 * contents depend on what has been written so far.
 */
package t3.utils.codegen.ruby;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.junit.jupiter.api.Test;

import app.utils.SerializationMode;
import t3.utils.formatter.FormatterFactory;

/**
 * Each value type as the Ruby formatters write it, and the libraries the code then needs.
 */
class RubyValueWriterTest {
	/**
	 * Each test gets a fresh writer, so the libraries it collects start empty.
	 */
	private RubyValueWriter writer = new RubyValueWriter(FormatterFactory.createIndentFormatter());

	private String ruby(Object value) {
		StringBuilder sb = new StringBuilder();
		writer.writeValue(value, sb, SerializationMode.NONE);
		return sb.toString().replace(System.lineSeparator(), "\n");
	}

	@Test
	void scalarsBecomeRubyLiterals() {
		assertEquals("7", ruby(7));
		// A long is written as a bare integer, with no wrapper.
		assertEquals("5000000000", ruby(5000000000L));
		assertEquals("2.5", ruby(2.5));
		assertEquals("Float::NAN", ruby(Double.NaN));
		assertEquals("-Float::INFINITY", ruby(Double.NEGATIVE_INFINITY));
		assertEquals("true", ruby(true));
		assertEquals("nil", ruby(null));
		// Quotes, interpolation marks, control and non-ASCII characters are escaped.
		assertEquals("\"q\\\"\\#{x}\\n\\u00E9\"", ruby("q\"#{x}\n\u00e9"));
		assertEquals("\"\\u{1f600}\"", ruby("\ud83d\ude00"));
		assertEquals(":\"a b\"", ruby(new Symbol("a b")));
		// A symbol is quoted only when its name needs it, as with the space in "a b".
		assertEquals(":ab", ruby(new Symbol("ab")));
		assertEquals("[]", ruby(new BasicDBList()));
		assertEquals("{}", ruby(new BasicDBObject()));
	}

	@Test
	void bsonTypesUseTheBsonGem() {
		assertEquals("BSON::ObjectId.from_string(\"5f1d7a2e9c1b2a3d4e5f6a7b\")", ruby(new ObjectId("5f1d7a2e9c1b2a3d4e5f6a7b")));
		assertEquals("BSON::Decimal128.new(\"1.50\")", ruby(Decimal128.parse("1.50")));
		// Each Pattern flag becomes its Ruby letter, and the backslash is doubled inside the
		// string.
		assertEquals("BSON::Regexp::Raw.new(\"^a\\\\d\", \"im\")", ruby(Pattern.compile("^a\\d", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE)));
		// Subtype 4 becomes :uuid, and the bytes are written as unsigned hex, so -1 is 0xff.
		assertEquals("BSON::Binary.new([0x01, 0xff].pack(\"C*\"), :uuid)", ruby(new Binary((byte) 4, new byte[] { 1, -1 })));
		assertEquals("BSON::Timestamp.new(1500000000, 1)", ruby(new BSONTimestamp(1500000000, 1)));
		assertEquals("BSON::MinKey.new", ruby(new MinKey()));
		assertEquals("BSON::MaxKey.new", ruby(new MaxKey()));
		// The code string goes on its own indented line inside the constructor.
		assertEquals("BSON::Code.new(\n    \"return 1;\"\n)", ruby(new Code("return 1;")));
		assertEquals(Arrays.asList("bson"), Arrays.asList(writer.getLibraries().toArray()));
		String date = ruby(new Date(1500000000123L));
		// The writer's own isoDateFormat builds the expected text, so the check does not depend on
		// the time zone.
		assertEquals("DateTime.iso8601(\"" + RubyValueWriter.isoDateFormat.format(new Date(1500000000123L)) + "\")", date);
		// The date adds "date" after "bson", in the order the libraries were first needed.
		assertEquals(Arrays.asList("bson", "date"), Arrays.asList(writer.getLibraries().toArray()));
	}

	@Test
	void containersNestOneLevelALine() {
		BasicDBObject document = new BasicDBObject("a", new BasicDBList())
				.append("ref", new DBRef("db2", "things", 7))
				.append("scope", new CodeWScope("f()", new BasicDBObject("y", 1)))
				.append("bin", new Binary((byte) 0x42, new byte[] { 1 }));
		((BasicDBList) document.get("a")).add(1);
		// The name that the writer puts in the trailing comment for subtype 0x42.
		String unknownSubtype = app.utils.StringUtils3.subtypeName((byte) 0x42);
		// A DBRef is written as a plain hash of $ref, $id and $db, while CodeWScope takes the code
		// and its scope as two constructor arguments.
		assertEquals("{\n"
				+ "    \"a\" => [\n"
				+ "        1\n"
				+ "    ],\n"
				+ "    \"ref\" => {\n"
				+ "        \"$ref\" => \"things\",\n"
				+ "        \"$id\" => 7,\n"
				+ "        \"$db\" => \"db2\"\n"
				+ "    },\n"
				+ "    \"scope\" => BSON::CodeWithScope.new(\n"
				+ "        \"f()\",\n"
				+ "        {\n"
				+ "            \"y\" => 1\n"
				+ "        }\n"
				+ "    ),\n"
				// A subtype without a symbol is written as :user, with the real one in a comment.
				+ "    \"bin\" => BSON::Binary.new([0x01].pack(\"C*\"), :user) # " + unknownSubtype + "\n"
				+ "}", ruby(document));
	}
}
