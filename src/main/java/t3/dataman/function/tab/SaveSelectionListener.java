/*
 * The save toolbar button calls the panel's save for this tab, the same action as the MOD1+S
 * shortcut.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveSelectionListener extends SelectionAdapter {
	final FunctionTab tab;

	SaveSelectionListener(FunctionTab owner) {
		this.tab = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		super.widgetSelected(se);
		tab.owner.saveEditor(tab);
	}
}
