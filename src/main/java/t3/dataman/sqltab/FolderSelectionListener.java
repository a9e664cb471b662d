package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * Choosing a tab of the results folder keeps keyboard traversal inside the folder.
 */
class FolderSelectionListener extends SelectionAdapter {
	final SqlTab tab;

	FolderSelectionListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.focusArea = FocusArea.RESULTS_TAB;
	}
}
