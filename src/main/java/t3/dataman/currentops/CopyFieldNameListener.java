/*
 * Copies only the selected field's name, using the tab's copy method with the FIELD_NAME display
 * mode.
 */
package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldDisplayMode;

/**
 * "Copy Field Name" of the context menu.
 */
class CopyFieldNameListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	CopyFieldNameListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.copy(FieldDisplayMode.FIELD_NAME);
	}
}
