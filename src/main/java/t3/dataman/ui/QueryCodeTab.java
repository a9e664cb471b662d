/*
 * Query code panel that, on gaining focus, sets its owning tab's focusArea to RESULTS_TAB, so page
 * traversal stays inside the results folder.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Composite;

import t3.dataman.ui.querycode.QueryCodePanel;
import t3.utils.gui.FocusArea;

class QueryCodeTab extends QueryCodePanel {
	final AbstractQueryTab tab;
	
	QueryCodeTab(AbstractQueryTab tab, Composite parent, int options, SelectionAdapter refreshAdapter) {
		super(parent, options, refreshAdapter);
		this.tab = tab;
	}
	
	@Override
	public void onFocusGained() {
		tab.focusArea = FocusArea.RESULTS_TAB;
	}
}
