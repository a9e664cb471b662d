package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Retain Expired Ops" check box: the list is read again, with or without the expired
 * operations, and the tab's state is saved.
 */
class RetainExpiredListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	RetainExpiredListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.notifyChanged();
		tab.refresh();
	}
}
