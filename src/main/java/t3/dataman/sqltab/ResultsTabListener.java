package t3.dataman.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Choosing the Result tab loads the results of the last query run, which wait while the tab is
 * hidden.
 */
class ResultsTabListener extends SelectionAdapter {
	final SqlTab tab;

	ResultsTabListener(SqlTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.item == tab.resultsTab) {
			tab.showResults();
		}
	}
}
