package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Execute button: runs the selected SQL statement, or the one at the caret.
 */
class ExecuteAction extends SelectionAdapter {
	final SqlTab tab;

	ExecuteAction(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.executeQuery();
	}
}
