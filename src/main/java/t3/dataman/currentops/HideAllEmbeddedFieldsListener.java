package t3.dataman.currentops;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ResultsGrid;
import t3.utils.document.DocumentField;

/**
 * "Hide All Embedded Fields" of the context menu: closes every field in the tree.
 */
class HideAllEmbeddedFieldsListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	HideAllEmbeddedFieldsListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		ResultsGrid grid = CopyDocumentListener.gridOf(tab);
		TreeViewer tree = grid.getTreeView().getTreeViewer();
		DocumentField field = grid.getSelectedField();
		tree.collapseAll();
	}
}
