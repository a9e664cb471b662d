package t3.dataman.currentops;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ResultsGrid;
import t3.utils.document.DocumentField;

/**
 * "Show/Hide Embedded Fields" of the context menu: opens or closes the selected field in the tree.
 */
class ToggleEmbeddedFieldsListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	ToggleEmbeddedFieldsListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		ResultsGrid grid = CopyDocumentListener.gridOf(tab);
		TreeViewer tree = grid.getTreeView().getTreeViewer();
		DocumentField field = grid.getSelectedField();
		if (field != null) {
			tree.setExpandedState(field, !tree.getExpandedState(field));
		}
	}
}
