package t3.utils.document;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * An object (sub-document) field: named fields in order. Document2, the root of a tree, is one
 * too.
 */
public class ArrayField2 extends ContainerField {
	private Map<Class<?>, Object> attachments;

	public ArrayField2(String name) {
		this(null, name);
	}

	public ArrayField2(DocumentField parent, String name) {
		super(parent, name, FieldType.OBJECT);
	}

	/**
	 * An object field with the name and the fields of the document, which move to it.
	 */
	public ArrayField2(Document2 document) {
		this(null, document.getName());
		setValue(document.getFields());
	}

	ArrayField2(DocumentField parent, String name, FieldType type) {
		super(parent, name, type);
	}

	public List<DocumentField> getFields() {
		return children();
	}

	/**
	 * The first field with that name, or null.
	 */
	public DocumentField getField(String name) {
		for (DocumentField field : children()) {
			if (name == null ? field.getName() == null : name.equals(field.getName())) {
				return field;
			}
		}
		return null;
	}

	public boolean hasField(String name) {
		return getField(name) != null;
	}

	public void addField(DocumentField field) {
		adopt(field);
		children().add(field);
	}

	public void removeField(DocumentField field) {
		if (children().remove(field)) {
			field.setParent(null);
		}
	}

	/**
	 * Removes every field with that name.
	 */
	public void removeFieldByName(String name) {
		for (Iterator<DocumentField> i = children().iterator(); i.hasNext();) {
			DocumentField field = i.next();
			if (name != null && name.equals(field.getName())) {
				i.remove();
				field.setParent(null);
			}
		}
	}

	public void removeField(String name) {
		removeFieldByName(name);
	}

	/**
	 * Puts the new field where the old one was, or at the end when the old one is not here.
	 */
	public void replaceField(DocumentField oldField, DocumentField newField) {
		replaceChild(oldField, newField);
	}

	/**
	 * The dotted path of this object, see getPath.
	 */
	public String getFullPath() {
		return getPath();
	}

	/**
	 * Data that a tool keeps on this field, one value per class, made by the supplier on first
	 * use.
	 */
	public <T> T getAttachment(Class<T> type, Supplier<T> factory) {
		if (attachments == null) {
			attachments = new HashMap<>();
		}
		return type.cast(attachments.computeIfAbsent(type, k -> factory.get()));
	}
}
