package t3.utils.docsview.tableview;

import t3.utils.document.DocumentField;

/**
 * A row of the table view: a document, or an object or value the view has stepped into. Rows are
 * equal when they show the same field.
 */
public final class AllocationContentProvider {
	private final DocumentField field;

	public AllocationContentProvider(DocumentField field) {
		this.field = field;
	}

	public DocumentField getDocumentField() {
		return field;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AllocationContentProvider && ((AllocationContentProvider) o).field == field;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(field);
	}
}
