package app.utils.docsview;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Pair;
import org.bson.types.ObjectId;

import app.utils.SerializationMode;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson2.JsonParser2;
import t3.utils.document.ArrayField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.json.JsonParseException;
import t3.utils.json.format.JsonFormatter;
import t3.utils.settings.AppSettings;

/**
 * The changes the result views make to documents in their collection (insert, replace, update,
 * remove, set and remove fields) and the texts they show and copy: documents as indented JSON,
 * values and fields as the copy commands give them.
 */
public final class DocumentEditing {

	private DocumentEditing() {
	}

	// ---------------------------------------------------------------- texts

	/** The document as indented mongo shell JSON, as the editors show it. */
	public static String toJson(Document2 document) {
		String json = new DbObjectConverter().export(document, SerializationMode.NONE).text;
		return new JsonFormatter(AppSettings.getInstance().getJsonIndent()).format(json);
	}

	/** The documents as JSON, one after the other. */
	public static String toJson(List<Document2> documents) {
		StringBuilder text = new StringBuilder();
		for (Document2 document : documents) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(toJson(document));
		}
		return text.toString();
	}

	/** The text that copying the field gives in the mode. */
	public static String copyText(DocumentField field, FieldDisplayMode mode) {
		switch (mode) {
		case FIELD:
			return DocumentTree.jsonField(field);
		case FIELD_NAME:
			return field.getName();
		case VALUE:
			return DocumentTree.jsonValue(field);
		default:
			return field.getType() == FieldType.STRING && field.getValue() != null ? field.getValue().toString()
					: DocumentTree.jsonValue(field);
		}
	}

	/** The texts of the fields in the mode, one per line. */
	public static String copyText(List<DocumentField> fields, FieldDisplayMode mode) {
		StringBuilder text = new StringBuilder();
		for (DocumentField field : fields) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(copyText(field, mode));
		}
		return text.toString();
	}

	// ---------------------------------------------------------------- parsing

	/** The value that a JSON value text (such as 5, "a", NumberLong(2) or { a: 1 }) gives. */
	public static Object parseValue(String text) throws JsonParseException {
		return new JsonParser2().parse("{ value: " + text + " }").get("value");
	}

	/** The documents of a JSON text: one or more documents one after the other, or an array of them. */
	public static List<DBObject> parseDocuments(String json) throws JsonParseException {
		List<DBObject> documents = new ArrayList<>();
		String text = json == null ? "" : json.trim();
		JsonParser2 parser = new JsonParser2();
		if (text.startsWith("[")) {
			for (Object o : (BasicDBList) parser.parse("{ list: " + text + " }").get("list")) {
				documents.add((DBObject) o);
			}
			return documents;
		}
		int start = 0;
		while (start >= 0 && start < text.length()) {
			Pair<Integer, BasicDBObject> next = parser.parse(text, new BasicDBObject(), start, true);
			if (next.getFirst() < 0) {
				break;
			}
			documents.add(next.getSecond());
			start = next.getFirst();
		}
		return documents;
	}

	// ---------------------------------------------------------------- changes

	private static BasicDBObject byId(Document2 document) {
		return new BasicDBObject("_id", document.getFieldValue("_id"));
	}

	private static BasicDBObject byIds(List<Document2> documents) {
		BasicDBList ids = new BasicDBList();
		documents.forEach(d -> ids.add(d.getFieldValue("_id")));
		return new BasicDBObject("_id", new BasicDBObject("$in", ids));
	}

	/** Inserts the documents the JSON text holds and returns how many. */
	public static int insert(DBCollection collection, String json) throws JsonParseException {
		List<DBObject> documents = parseDocuments(json);
		if (!documents.isEmpty()) {
			collection.insert(documents, WriteConcern.ACKNOWLEDGED);
		}
		return documents.size();
	}

	/** Replaces the stored document by the one the JSON text gives (keeping its _id). */
	public static void replace(DBCollection collection, Document2 document, String json) throws JsonParseException {
		BasicDBObject changed = new JsonParser2().parse(json);
		Object id = document.getFieldValue("_id");
		if (id != null && !changed.containsField("_id")) {
			changed.put("_id", id);
		}
		collection.update(byId(document), changed, false, false, WriteConcern.ACKNOWLEDGED);
	}

	/** Inserts copies of the documents, each with a new _id. */
	public static void duplicate(DBCollection collection, List<Document2> documents) {
		List<DBObject> copies = new ArrayList<>();
		for (Document2 document : documents) {
			DBObject copy = DbObjectConverter.toDBObject(document);
			copy.removeField("_id");
			copies.add(copy);
		}
		collection.insert(copies, WriteConcern.ACKNOWLEDGED);
	}

	public static void remove(DBCollection collection, List<Document2> documents) {
		collection.remove(byIds(documents), WriteConcern.ACKNOWLEDGED);
	}

	/** Applies the update (JSON text) to the documents, or to all the filter finds when there are none. */
	public static void update(DBCollection collection, List<Document2> documents, DBObject filter, String update)
			throws JsonParseException {
		BasicDBObject change = new JsonParser2().parse(update);
		collection.update(documents == null || documents.isEmpty() ? filter : byIds(documents), change, false, true,
				WriteConcern.ACKNOWLEDGED);
	}

	/** Applies an update operation to the document of the field. */
	public static void change(DBCollection collection, Document2 document, DBObject change) {
		collection.update(byId(document), change, false, false, WriteConcern.ACKNOWLEDGED);
	}

	/** Gives the field the value. */
	public static void setValue(DBCollection collection, DocumentField field, Object value) {
		change(collection, field.getDocument(), new BasicDBObject("$set", new BasicDBObject(field.getPath(), value)));
	}

	/** Removes the fields (array elements are taken out of their arrays). */
	public static void removeFields(DBCollection collection, List<DocumentField> fields) {
		// Array elements are marked first, and each array's marks are pulled once all are marked, so no
		// pull shifts the index of another selected element, and the array's own null elements stay.
		ObjectId removed = new ObjectId();
		Set<Pair<Document2, String>> arrays = new LinkedHashSet<>();
		for (DocumentField field : fields) {
			boolean element = field.getParent() instanceof ArrayField;
			change(collection, field.getDocument(), new BasicDBObject(element ? "$set" : "$unset", new BasicDBObject(field.getPath(), element ? removed : "")));
			if (element) {
				arrays.add(new Pair<>(field.getDocument(), field.getParent().getPath()));
			}
		}
		for (Pair<Document2, String> array : arrays) {
			change(collection, array.getKey(), new BasicDBObject("$pull", new BasicDBObject(array.getValue(), removed)));
		}
	}

	/** Renames the field (not an array element). */
	public static void rename(DBCollection collection, DocumentField field, String name) {
		String parent = field.getPath().substring(0, field.getPath().length() - field.getName().length());
		change(collection, field.getDocument(), new BasicDBObject("$rename", new BasicDBObject(field.getPath(), parent + name)));
	}
}
