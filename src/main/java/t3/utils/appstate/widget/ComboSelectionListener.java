/*
 * Forwards each SWT selection event on a combo to its ComboState owner, which then saves the
 * combo's state.
 */
package t3.utils.appstate.widget;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {
	
	final ComboState owner;
	
	ComboSelectionListener(ComboState owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.saveState();
	}
}
