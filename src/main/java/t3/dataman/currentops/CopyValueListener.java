/*
 * Copies the selected field's value from the operations tab, passing the VALUE display mode to the
 * tab's copy method.
 */
package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldDisplayMode;

/**
 * "Copy Value" of the context menu.
 */
class CopyValueListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	CopyValueListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.copy(FieldDisplayMode.VALUE);
	}
}
