package t3.dataman.currentops;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.ResultsGrid;
import t3.utils.document.DocumentField;

/**
 * "Step Out" of the context menu: goes back to the field that holds the selected one and closes it.
 */
class StepOutListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	StepOutListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		ResultsGrid grid = CopyDocumentListener.gridOf(tab);
		TreeViewer tree = grid.getTreeView().getTreeViewer();
		DocumentField field = grid.getSelectedField();
		if (field != null && field.getParent() != null) {
			tree.collapseToLevel(field.getParent(), TreeViewer.ALL_LEVELS);
			grid.getTreeView().select(field.getParent());
		}
	}
}
