/*
 * Clears the query history after the user confirms. Focus is first moved to the top-level tab
 * area; the history is cleared only when the dialog returns true.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;
import t3.utils.gui.fieldchooser.DialogUtils;

/**
 * The history is a static field of AggregationComposite, so one clear empties it for every
 * composite.
 */
class ClearHistoryListener extends SelectionAdapter {
	final AggregationComposite owner;

	ClearHistoryListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		if (DialogUtils.openConfirm(owner.getShell(), "Are you sure?",
				"Do you really want to clear all of your query history?")) {
			AggregationComposite.queryHistory.clear();
		}
	}
}
