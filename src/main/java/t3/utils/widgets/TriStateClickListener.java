/*
 * Selection listener that advances its TriStateCheckBox to the next state each time the wrapped
 * button is selected.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TriStateClickListener extends SelectionAdapter {

	final TriStateCheckBox owner;

	TriStateClickListener(TriStateCheckBox owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.cycleState();
	}
}
