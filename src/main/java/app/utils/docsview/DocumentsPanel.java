package app.utils.docsview;

import t3.utils.document.DocumentList;

/**
 * Where a documents view opens documents in a view of their own (its "open in new tab" command).
 */
public interface DocumentsPanel {

	void showDocuments(String title, DocumentList documents);
}
