package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

/**
 * The "Show Sys Ops" check box: while it is on, all other filters are ignored, so their controls
 * are disabled. The callback, when set, runs after each change.
 */
class SysOpsToggle extends SelectionAdapter {
	final CurrentOperationsTab tab;
	Runnable callback;

	SysOpsToggle(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		applySysOps(((Button) event.widget).getSelection());
	}

	void applySysOps(boolean sysOps) {
		Control[] filters = { tab.databaseCombo, tab.collectionCombo, tab.showSlowOpsButton, tab.slowOpsThresholdCombo,
				tab.operationTypeToolBar };
		for (Control filter : filters) {
			if (filter != null && !filter.isDisposed()) {
				filter.setEnabled(!sysOps);
			}
		}
		if (callback != null) {
			callback.run();
		}
	}
}
