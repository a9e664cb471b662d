/*
 * Checks DbObjectConverter in both directions, along with its exporters. sample() builds one
 * driver document with an ObjectId key, a date, and a nested object holding a double and a
 * 1000-byte binary. It also holds an array with a long and an object that carries a second
 * ObjectId. The first test turns it into a Document2 field tree, checks types, paths and lookups,
 * and converts it back. The second writes it as shell JSON and as single-line mongoexport JSON,
 * and checks where the nested ObjectId lands in each text.
 */
package t3.utils.bson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import app.utils.ExportRecord;
import app.utils.SerializationMode;
import t3.utils.document.ArrayField;
import t3.utils.document.ArrayField2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.ExportFormat;

/**
 * Documents read from the server become field trees for the views and editors, go back to driver
 * objects unchanged, and are written as text with the place of each ObjectId known.
 */
class DbObjectConverterTest {
	/**
	 * Two fixed ids let the expected text be built from them: id is the document key and ref sits
	 * inside the array.
	 */
	final ObjectId id = new ObjectId("5f1d7a3b2c4e5a6b7c8d9e0f");
	final ObjectId ref = new ObjectId("5f1d7a3b2c4e5a6b7c8d9e10");

	DBObject sample() {
		BasicDBList list = new BasicDBList();
		list.add(1L);
		list.add(new BasicDBObject("z", ref));
		// Date(0) is the epoch, which the shell export prints as 1970-01-01T00:00:00.000Z. The
		// 1000 zero bytes are long enough to be cut off.
		return new BasicDBObject("_id", id).append("name", "ann").append("when", new Date(0))
				.append("sub", new BasicDBObject("x", 2.5).append("bin", new Binary(new byte[1000]))).append("arr", list);
	}

	@Test
	void fieldTreeAndBack() {
		DBObject original = sample();
		Document2 doc = DbObjectConverter.convert(original, "doc");
		assertEquals(FieldType.OBJECT_ID, doc.getField("_id").getType());
		assertEquals(FieldType.DATE, doc.getField("when").getType());
		// A nested object is an ArrayField2 of type OBJECT, while a list is an ArrayField whose
		// elements are reached by index.
		ArrayField2 sub = (ArrayField2) doc.getField("sub");
		assertEquals(FieldType.OBJECT, sub.getType());
		// 2.5 is a double and is typed NUMBER, while the Long 1 in the list is typed NUMBER_LONG.
		assertEquals(FieldType.NUMBER, sub.getField("x").getType());
		ArrayField arr = (ArrayField) doc.getField("arr");
		assertEquals(FieldType.NUMBER_LONG, arr.getElements().get(0).getType());
		DocumentField z = ((ArrayField2) arr.getElements().get(1)).getField("z");
		// Array indexes appear in the dotted path as plain numbers: element 1 of arr, then z.
		assertEquals("arr.1.z", z.getPath());
		assertSame(doc, z.getDocument());
		// A field deep inside the array still knows its root document and that document's _id.
		assertEquals(id, z.getDocumentKey());
		// With recursive search on, the ObjectId fields come back in document order: the top-level
		// _id first, then the nested z.
		List<DocumentField> ids = doc.findFields(FieldType.OBJECT_ID, true);
		assertEquals(Arrays.asList(doc.getField("_id"), z), ids);
		// With false, the upper-case text matches the lower-case hex that ref prints as; with
		// true, it does not.
		assertTrue(z.matches("9E10", false));
		assertFalse(z.matches("9E10", true));
		// Converted back, the tree equals the driver object it came from. The text of the
		// converted object also parses back to that object, so no value or type is lost either
		// way.
		assertEquals(original, DbObjectConverter.toDbObject(doc));
		assertEquals(original, BasicDBObject.parse(doc.convert(new DbObjectConverter()).toString()));
		assertEquals(id, doc.getId(new DbObjectConverter()));
	}

	@Test
	void exportGivesTextAndObjectIdPlaces() {
		Document2 doc = DbObjectConverter.convert(sample(), "doc");
		// Index 1 of the recursive search is z, as the first test shows.
		DocumentField z = doc.findFields(FieldType.OBJECT_ID, true).get(1);
		// The export record holds the text and, for each field, the offsets where its value starts
		// and ends.
		ExportRecord shell = new DbObjectConverter().getExporter(ExportFormat.JSON_MONGO_SHELL).export(doc,
				SerializationMode.CUT_OFF_BINARY_BLOBS);
		assertTrue(shell.text.startsWith("{"), shell.text);
		assertEquals("ObjectId(\"" + ref + "\")",
				shell.text.substring((Integer) shell.startOffsets.get(z), (Integer) shell.endOffsets.get(z)));
		assertTrue(shell.text.contains("\"when\" : ISODate(\"1970-01-01T00:00:00.000Z\")"), shell.text);
		// In CUT_OFF_BINARY_BLOBS mode the 1000-byte binary is shortened, ending in an ellipsis
		// before the closing quote and parenthesis.
		assertTrue(shell.text.contains("...\")"), "long binary data is cut off: " + shell.text);
		// The mongoexport form has no line breaks and writes ObjectIds and longs in extended JSON,
		// using $oid and $numberLong.
		ExportRecord line = new DbObjectConverter().forFormat(ExportFormat.JSON_MONGOEXPORT).export(doc);
		assertFalse(line.text.contains("\n"), line.text);
		assertEquals("{ \"$oid\" : \"" + ref + "\" }",
				line.text.substring((Integer) line.startOffsets.get(z), (Integer) line.endOffsets.get(z)));
		assertTrue(line.text.contains("\"arr\" : [ { \"$numberLong\" : \"1\" }, { \"z\" : "), line.text);
	}
}
