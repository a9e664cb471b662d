package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;
import t3.utils.gui.fieldchooser.DialogUtils;

/**
 * "Clear Query History": empties the SQL query history of all SQL tabs, once the user confirms.
 */
class ClearHistoryListener extends SelectionAdapter {
	final SqlTab tab;

	ClearHistoryListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.focusArea = FocusArea.TOP_LEVEL_TAB;
		if (DialogUtils.openConfirm(tab.getShell(), "Are you sure?", "Do you really want to clear all of your query history?")) {
			SqlTab.appState.clear();
		}
	}
}
