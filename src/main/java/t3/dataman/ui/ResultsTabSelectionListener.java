/*
 * On any results folder tab selection, marks focus as inside the results folder and calls
 * markStateDirty, since the selected index is part of the saved lock state.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class ResultsTabSelectionListener extends SelectionAdapter {
	final AbstractQueryTab tab;

	ResultsTabSelectionListener(AbstractQueryTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.focusArea = FocusArea.RESULTS_TAB;
		tab.markStateDirty();
	}
}
