/*
 * The remove toolbar button passes the tab to the panel's delete handling.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSelectionListener extends SelectionAdapter {
	final FunctionTab tab;

	RemoveSelectionListener(FunctionTab owner) {
		this.tab = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		super.widgetSelected(se);
		tab.owner.deleteEditor(tab);
	}
}
