/*
 * Forwards each SWT selection event on a checkbox to its CheckboxState owner, which then saves the
 * widget's state.
 */
package t3.utils.appstate.widget;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener extends SelectionAdapter {
	
	final CheckboxState owner;
	
	CheckboxSelectionListener(CheckboxState owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.saveState();
	}
}
