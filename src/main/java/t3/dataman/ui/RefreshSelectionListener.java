/*
 * Refresh control listener for the query code panel; each selection calls refresh on the owning
 * query tab.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
	final AbstractQueryTab tab;

	RefreshSelectionListener(AbstractQueryTab tab) {
		this.tab = tab;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		tab.refresh();
	}
}
