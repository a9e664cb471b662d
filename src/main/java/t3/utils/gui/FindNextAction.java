/*
 * Selection listener for the down-arrow tool item; each click moves to the next match through
 * FindBar.findNext.
 */
package t3.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FindNextAction extends SelectionAdapter {

	final FindBar findBar;

	FindNextAction (FindBar findBar){
		this.findBar = findBar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		findBar.findNext();
	}
}
