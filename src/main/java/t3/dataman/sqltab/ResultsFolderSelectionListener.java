package t3.dataman.sqltab;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing the Explain tab shows the plan of the statement at the selection, unless the plan is
 * already there.
 */
class ResultsFolderSelectionListener extends SelectionAdapter {
	final SqlTab tab;
	final CTabFolder folder;

	ResultsFolderSelectionListener(SqlTab tab, CTabFolder folder) {
		this.tab = tab;
		this.folder = folder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		CTabItem item = folder.getSelection();
		if (item != null && item.getControl() == tab.explainView && !tab.explained) {
			tab.explainQuery();
		}
	}
}
