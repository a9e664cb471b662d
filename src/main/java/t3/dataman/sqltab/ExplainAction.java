package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Explain button: shows the query plan of the selected SQL statement, or the one at the caret.
 */
class ExplainAction extends SelectionAdapter {
	final SqlTab tab;

	ExplainAction(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.explainQuery();
	}
}
