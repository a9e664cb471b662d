/*
 * Holds a page size for one DocumentField's children, seeded from the application's child page
 * size setting. It reports how many children the current page shows and how many remain after it,
 * and it also carries a pending DocumentField that callers set and read.
 */
package app.utils.docsview;

import com.google.common.base.Preconditions;

import t3.utils.document.DocumentField;
import t3.utils.settings.AppSettings;

public class DocsPager {
	private int								pageSize;
	private final DocumentField				documents;
	private DocumentField					pending;

	public DocsPager(DocumentField documents) {
		Preconditions.checkNotNull(documents);
		this.documents = documents;
		// A setting of -1 makes the whole child count one page; a result of zero or less, as with
		// an empty field, falls back to 100.
		if (AppSettings.getInstance().getChildPageSize() == -1) {
			pageSize = documents.getChildCount();
		} else {
			pageSize = AppSettings.getInstance().getChildPageSize();
		}

		if (pageSize <= 0) {
			pageSize = 100;
		}
	}

	public void increasePageSize(){
		// Grows by the configured step, but always by at least one, so a zero or negative setting
		// still advances: with setting -1, 50 becomes 51.
		pageSize = Math.max(pageSize+1, pageSize + AppSettings.getInstance().getChildPageSize());
	}

	public int getRemaining() {
		return Math.max(0, documents.getChildCount() - getEffectivePageSize());
	}
	
	public DocumentField getDocuments(){
		return documents;
	}

	/**
	 * With page size 100, 129 children give 129 because 130 > 129, while 130 children give 100.
	 */
	public int getEffectivePageSize() {
		// show everything when only a small remainder would be left over
		if (pageSize * 1.3 > documents.getChildCount()) {
			return documents.getChildCount();
		}
		return pageSize;
	}

	public DocumentField getPending() {
		return pending;
	}

	public void setPending(DocumentField pending) {
		this.pending = pending;
	}
}
