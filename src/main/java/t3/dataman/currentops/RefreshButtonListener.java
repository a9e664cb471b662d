package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The refresh button: reads the current operations again.
 */
class RefreshButtonListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	RefreshButtonListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.refresh();
	}
}
