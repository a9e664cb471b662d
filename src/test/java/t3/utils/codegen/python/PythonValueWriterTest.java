package t3.utils.codegen.python;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.SerializationMode;
import t3.utils.formatter.FormatterFactory;

/**
 * Each value type as the Python formatters write it, and the imports the code then needs.
 */
class PythonValueWriterTest {
	private PythonValueWriter writer = new PythonValueWriter(FormatterFactory.createIndentFormatter());

	private String python(Object value, SerializationMode mode) {
		StringBuilder sb = new StringBuilder();
		writer.writeValue(value, sb, mode);
		return sb.toString().replace(System.lineSeparator(), "\n");
	}

	private String python(Object value) {
		return python(value, SerializationMode.NONE);
	}

	@Test
	void scalarsBecomePythonLiterals() {
		assertEquals("7", python(7));
		assertEquals("Int64(5000000000)", python(5000000000L));
		assertEquals("2.5", python(2.5));
		assertEquals("float(\"nan\")", python(Double.NaN));
		assertEquals("float(\"-inf\")", python(Double.NEGATIVE_INFINITY));
		assertEquals("True", python(true));
		assertEquals("None", python(null));
		assertEquals("\"q\\\"\\\\\\n\\u00e9\\U0001f600\"", python("q\"\\\n\u00e9\ud83d\ude00"));
		assertEquals("ObjectId(\"5f1d7a2e9c1b2a3d4e5f6a7b\")", python(new ObjectId("5f1d7a2e9c1b2a3d4e5f6a7b")));
		assertEquals("Decimal128(\"1.50\")", python(Decimal128.parse("1.50")));
		assertEquals("Regex(\"^a\\\\d\", \"i\")", python(Pattern.compile("^a\\d", Pattern.CASE_INSENSITIVE)));
		assertEquals("Regex(\"x\")", python(Pattern.compile("x")));
		assertEquals("MinKey()", python(new MinKey()));
		assertEquals("MaxKey()", python(new MaxKey()));
		assertEquals("DBRef(\"things\", 7, \"db2\")", python(new DBRef("db2", "things", 7)));
		// The UTC offset of the date goes into FixedOffset, in minutes.
		assertEquals("datetime.strptime(\"2017-07-14 02:40:00.123\", \"%Y-%m-%d %H:%M:%S.%f\").replace(tzinfo = FixedOffset(0, \"+0000\"))",
				python(new Date(1500000000123L)));
		assertEquals(Arrays.asList("bson.int64.Int64", "bson.objectid.ObjectId", "bson.decimal128.Decimal128", "bson.regex.Regex",
				"bson.min_key.MinKey", "bson.max_key.MaxKey", "bson.dbref.DBRef", "datetime.datetime", "bson.tz_util.FixedOffset"),
				Arrays.asList(writer.getLibraries().toArray()));
	}

	@Test
	void documentsBecomeDictsAndSortsListsOfPairs() {
		BasicDBList list = new BasicDBList();
		list.add("x");
		list.add(new BasicDBObject());
		BasicDBObject document = new BasicDBObject("a", list).append("ref", new DBRef(null, "things", new BasicDBObject("k", 1)));
		assertEquals("{\n"
				+ "    \"a\": [\n"
				+ "        \"x\",\n"
				+ "        {}\n"
				+ "    ],\n"
				// A DBRef whose id spans lines puts its closing parenthesis on a line of its own.
				+ "    \"ref\": DBRef(\"things\", \n"
				+ "        {\n"
				+ "            \"k\": 1\n"
				+ "        }\n"
				+ "    )\n"
				+ "}", python(document));
		assertEquals("[ (\"name\", 1), (\"age\", -1) ]", python(new BasicDBObject("name", 1).append("age", -1.0), SerializationMode.SORT_CLAUSE));
		assertEquals("[]", python(new BasicDBObject(), SerializationMode.SORT_CLAUSE));
	}
}
