package t3.utils.document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * One field of a document tree: a name, its BSON type and its value. Objects and arrays are
 * ContainerFields, whose value is the list of their children; the root of a tree is a Document2.
 */
public class DocumentField {
	private DocumentField parent;
	private String name;
	private FieldType type;
	private Object value;
	private boolean highlighted;
	private String highlightText;
	private boolean highlightCaseSensitive;

	public DocumentField(DocumentField parent, String name, FieldType type, Object value) {
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public DocumentField(String name, FieldType type, Object value) {
		this(null, name, type, value);
	}

	public DocumentField(String name, FieldType type) {
		this(null, name, type, null);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FieldType getType() {
		return type;
	}

	public FieldType getFieldType() {
		return type;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public DocumentField getParent() {
		return parent;
	}

	void setParent(DocumentField parent) {
		this.parent = parent;
	}

	/**
	 * True for the elements of an array and for fields without a name: they are written without a
	 * key.
	 */
	public boolean isUnnamed() {
		return parent instanceof ArrayField || name == null || name.isEmpty();
	}

	/**
	 * The dotted path from the document down to this field, e.g. "address.city"; array elements
	 * add their index, as in "tags.0". A document itself has the empty path.
	 */
	public String getPath() {
		LinkedList<String> names = new LinkedList<>();
		for (DocumentField f = this; f != null && !(f instanceof Document2); f = f.parent) {
			names.addFirst(f.name);
		}
		return String.join(".", names);
	}

	/**
	 * The document this field belongs to, this field itself when it is one, or null.
	 */
	public Document2 getDocument() {
		DocumentField f = this;
		while (f != null && !(f instanceof Document2)) {
			f = f.parent;
		}
		return (Document2) f;
	}

	/**
	 * The _id value of the document this field belongs to, which finds the document again after a
	 * reload.
	 */
	public Object getDocumentKey() {
		Document2 document = getDocument();
		return document == null ? null : document.getFieldValue("_id");
	}

	public List<DocumentField> getChildFields() {
		return Collections.emptyList();
	}

	public int getChildCount() {
		return getChildFields().size();
	}

	public boolean hasChildren() {
		return getChildCount() > 0;
	}

	/**
	 * This field followed by all fields below it, depth first.
	 */
	public List<DocumentField> getAllFields() {
		List<DocumentField> all = new ArrayList<>();
		collectAll(all);
		return all;
	}

	private void collectAll(List<DocumentField> all) {
		all.add(this);
		for (DocumentField child : getChildFields()) {
			child.collectAll(all);
		}
	}

	/**
	 * True when the name, or the text of a non-container value, contains the text. An empty text
	 * matches nothing.
	 */
	public boolean matches(String text, boolean caseSensitive) {
		if (text == null || text.isEmpty()) {
			return false;
		}
		if (contains(name, text, caseSensitive)) {
			return true;
		}
		return !(this instanceof ContainerField) && value != null && contains(String.valueOf(value), text, caseSensitive);
	}

	private static boolean contains(String s, String text, boolean caseSensitive) {
		if (s == null) {
			return false;
		}
		return caseSensitive ? s.contains(text) : s.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT));
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public String getHighlightText() {
		return highlightText;
	}

	public void setHighlightText(String highlightText) {
		this.highlightText = highlightText;
	}

	public boolean isHighlightCaseSensitive() {
		return highlightCaseSensitive;
	}

	public void setHighlightCaseSensitive(boolean highlightCaseSensitive) {
		this.highlightCaseSensitive = highlightCaseSensitive;
	}
}
