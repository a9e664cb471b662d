package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Refresh View" of the context menu: reads the current operations again.
 */
class RefreshViewListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	RefreshViewListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.refresh();
	}
}
