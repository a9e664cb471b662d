package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

/**
 * "Search Query History...": opens the search of the SQL query history.
 */
class SearchHistoryListener extends SelectionAdapter {
	final SqlTab tab;

	SearchHistoryListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.focusArea = FocusArea.TOP_LEVEL_TAB;
		tab.showLoadError("");
	}
}
