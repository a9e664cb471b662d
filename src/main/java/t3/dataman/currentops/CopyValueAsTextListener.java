/*
 * Copies the selected field's value rendered as text, by calling the tab's copy method in
 * VALUE_AS_TEXT display mode.
 */
package t3.dataman.currentops;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.FieldDisplayMode;

/**
 * "Copy Value As Text" of the context menu.
 */
class CopyValueAsTextListener extends SelectionAdapter {
	final CurrentOperationsTab tab;

	CopyValueAsTextListener(CurrentOperationsTab tab) {
		this.tab = tab;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		tab.copy(FieldDisplayMode.VALUE_AS_TEXT);
	}
}
