package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "View Document (JSON)..." of the context menu: shows the selected operation as JSON.
 */
class ViewJsonListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	ViewJsonListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.viewDocument();
	}
}
