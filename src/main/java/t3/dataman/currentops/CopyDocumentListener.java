/*
 * Copies the operation documents selected in the tab's results grid to the clipboard as JSON, and
 * finds that grid among the tab's children for the other listeners too.
 */
package t3.dataman.currentops;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.ClipboardUtil;
import app.utils.docsview.DocumentEditing;
import app.utils.docsview.ResultsGrid;
import t3.utils.document.Document2;

/**
 * "Copy Document" of the context menu: copies the selected operations as JSON.
 */
class CopyDocumentListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	CopyDocumentListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		List<Document2> documents = gridOf(tab).getSelectedDocuments();
		if (!documents.isEmpty()) {
			// One document is copied as a single JSON document, several as the JSON of the whole
			// list; with nothing selected the clipboard is left as it was.
			ClipboardUtil.copyText(documents.size() == 1 ? DocumentEditing.toJson(documents.get(0))
					: DocumentEditing.toJson(documents));
		}
	}

	/** The results grid of the tab. */
	static ResultsGrid gridOf(Composite tab) {
		// Only direct children are searched and the first ResultsGrid is taken; a tab without one
		// throws.
		for (Control child : tab.getChildren()) {
			if (child instanceof ResultsGrid) {
				return (ResultsGrid) child;
			}
		}
		throw new IllegalStateException("the tab has no results grid");
	}
}
