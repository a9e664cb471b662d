package t3.utils.document;

import java.util.Collection;
import java.util.List;

/**
 * The documents of a result, in order, as the elements of a named array.
 */
public class DocumentList extends ArrayField {

	public DocumentList(String name) {
		super(name);
	}

	public static DocumentList create(String name) {
		return new DocumentList(name);
	}

	/**
	 * A list holding one new, empty document, for the editor to fill.
	 */
	public static DocumentList createNew() {
		DocumentList list = new DocumentList("new document");
		Document2 document = new Document2();
		document.isNew = true;
		list.add(document);
		return list;
	}

	public void add(Document2 document) {
		addElement(document);
	}

	public void addAll(Collection<? extends Document2> documents) {
		for (Document2 document : documents) {
			add(document);
		}
	}

	public void addDocuments(List<? extends Document2> documents) {
		addAll(documents);
	}

	public Document2 get(int index) {
		return (Document2) getElements().get(index);
	}

	/**
	 * The live list of the documents.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<Document2> getDocuments() {
		return (List) getElements();
	}

	public Document2 getFirstDocument() {
		return isEmpty() ? null : get(0);
	}

	public int size() {
		return getElements().size();
	}
}
