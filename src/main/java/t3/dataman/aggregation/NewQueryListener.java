/*
 * Starts a new query: marks the top-level tab area as focused, then opens the script dialog with
 * an empty script.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class NewQueryListener extends SelectionAdapter {
	final AggregationComposite owner;

	NewQueryListener(AggregationComposite owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.focusArea = FocusArea.TOP_LEVEL_TAB;
		owner.showScriptDialog("");
	}
}
