package app.utils.docsview;

import java.util.Objects;

import t3.utils.document.Document2;
import t3.utils.document.DocumentList;

/**
 * The documents a results grid shows, found again by the value of the grid's key field.
 */
public class ResultCollection {
	private final DocumentList documents;
	private final String keyField;

	public ResultCollection(DocumentList documents, String keyField) {
		this.documents = documents;
		this.keyField = keyField;
	}

	/** The first document whose key field has the value key; null for a null key or none. */
	public Document2 findDocument(Object key) {
		if (key == null) {
			return null;
		}
		for (int i = 0; i < documents.size(); i++) {
			Document2 document = documents.get(i);
			if (Objects.equals(key, document.getFieldValue(keyField))) {
				return document;
			}
		}
		return null;
	}
}
