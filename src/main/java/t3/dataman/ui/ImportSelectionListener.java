/*
 * Handles the context menu Import item by calling importDocuments on the AppContext singleton, not
 * on the stored tab.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ImportSelectionListener extends SelectionAdapter {
	final AbstractQueryTab tab;

	ImportSelectionListener(AbstractQueryTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		AppContext.getInstance().importDocuments();
	}
}
