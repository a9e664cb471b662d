/*
 * Selection listener for the up-arrow tool item; each click moves to the previous match through
 * FindBar.findPrevious.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindPreviousAction extends SelectionAdapter {

	final FindBar findBar;

	FindPreviousAction(FindBar findBar) {
		this.findBar = findBar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		findBar.findPrevious();
	}
}
