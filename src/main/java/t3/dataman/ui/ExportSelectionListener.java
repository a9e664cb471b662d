/*
 * Handles the context menu Export item by forwarding each selection to the owning tab's
 * exportDocuments.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSelectionListener extends SelectionAdapter {
	final AbstractQueryTab tab;

	ExportSelectionListener(AbstractQueryTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.exportDocuments();
	}
}
