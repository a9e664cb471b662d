/*
 * Copies the selected field from the operations tab in FIELD display mode; the tab's copy method
 * does the copying.
 */
package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldDisplayMode;

/**
 * "Copy Field" of the context menu.
 */
class CopyFieldListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	CopyFieldListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.copy(FieldDisplayMode.FIELD);
	}
}
