/*
 * Selection listener for the close tool item: a click hides the find bar through FindBar.dismiss,
 * collapsing its row.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseFindAction extends SelectionAdapter {

	final FindBar findBar;

	CloseFindAction(FindBar findBar) {
		this.findBar = findBar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		findBar.dismiss();
	}
}
