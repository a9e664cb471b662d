package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Kill Operation..." of the context menu: kills the selected operation after a confirmation.
 */
class KillOperationListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	KillOperationListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.killSelectedOperation();
	}
}
