package t3.dataman.currentops;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ResultsGrid;
import t3.utils.document.DocumentField;

/**
 * "Step Into Column" of the context menu: opens the selected embedded object or array in the tree.
 */
class StepIntoColumnListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	StepIntoColumnListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		ResultsGrid grid = CopyDocumentListener.gridOf(tab);
		TreeViewer tree = grid.getTreeView().getTreeViewer();
		DocumentField field = grid.getSelectedField();
		if (field != null) {
			tree.expandToLevel(field, 1);
		}
	}
}
