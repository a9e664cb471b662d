package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Kill Operation" button: kills the selected operation after a confirmation.
 */
class KillButtonListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	KillButtonListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.killSelectedOperation();
	}
}
