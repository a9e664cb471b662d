package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A filter control of the tab changed: the tab's state is saved again.
 */
class StateChangeListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	StateChangeListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.notifyChanged();
	}
}
