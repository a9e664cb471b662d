/*
 * The reload button first runs confirmDiscard, which may save the changes, and reloads only when
 * it returns true.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
	final FunctionTab tab;

	ReloadSelectionListener(FunctionTab owner) {
		this.tab = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se) {
		super.widgetSelected(se);
		boolean proceed = tab.confirmDiscard();
		if (proceed) {
			tab.owner.loadEditorContent(tab);
		}
	}
}
