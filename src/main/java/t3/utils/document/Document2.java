package t3.utils.document;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.DBObject;

import t3.utils.bson.DbObjectConverter;

/**
 * The root of a document tree, as read from the server, parsed from JSON or built by an editor.
 */
public class Document2 extends ArrayField2 implements DocumentData {
	/**
	 * Set for a document that was added in the editor and is not stored yet.
	 */
	public boolean isNew;

	public Document2() {
		super(null, null, FieldType.DOCUMENT);
	}

	/**
	 * A document with the name and the fields of the object field, which move to it.
	 */
	public Document2(ArrayField2 object) {
		this();
		setName(object.getName());
		setValue(object.getFields());
	}

	/**
	 * A document on its own, or as an element of a list, is written without its name.
	 */
	@Override
	public boolean isUnnamed() {
		return getParent() == null || super.isUnnamed();
	}

	public void add(ArrayField2 field) {
		addField(field);
	}

	public void remove(String name) {
		removeFieldByName(name);
	}

	/**
	 * Takes the field out of this document, leaving the field itself as it is.
	 */
	public void detachField(DocumentField field) {
		removeField(field);
	}

	/**
	 * The value of the first field with that name, or null.
	 */
	public Object getFieldValue(String name) {
		DocumentField field = getField(name);
		return field == null ? null : field.getValue();
	}

	/**
	 * The fields of that type; with recursive, those inside objects and arrays too.
	 */
	public List<DocumentField> findFields(FieldType type, boolean recursive) {
		List<DocumentField> found = new ArrayList<>();
		List<DocumentField> candidates = recursive ? getAllFields() : getFields();
		for (DocumentField field : candidates) {
			if (field != this && field.getType() == type) {
				found.add(field);
			}
		}
		return found;
	}

	/**
	 * The fields to offer as columns: the top-level fields, or with expand the fields inside
	 * sub-documents in their place.
	 */
	public List<DocumentField> collectFields(boolean expand) {
		List<DocumentField> fields = new ArrayList<>();
		collect(this, expand, fields);
		return fields;
	}

	private static void collect(ArrayField2 object, boolean expand, List<DocumentField> fields) {
		for (DocumentField field : object.getFields()) {
			if (expand && field instanceof ArrayField2) {
				collect((ArrayField2) field, true, fields);
			} else {
				fields.add(field);
			}
		}
	}

	/**
	 * The input of a field tree viewer: the top-level fields, whose children are below them.
	 */
	public Object getFieldTree() {
		return getFields();
	}

	/**
	 * The _id as a driver value (a sub-document becomes a DBObject), or null.
	 */
	public Object getId(DbObjectConverter converter) {
		DocumentField id = getField("_id");
		return id == null ? null : DbObjectConverter.toValue(id);
	}

	/**
	 * This document as a driver object, whose toString is its JSON.
	 */
	public DBObject convert(DbObjectConverter converter) {
		return DbObjectConverter.toDbObject(this);
	}

	/**
	 * This document as a driver object.
	 */
	public DBObject unwrap() {
		return DbObjectConverter.toDbObject(this);
	}
}
