/*
 * Routes key presses from the search field to FindBar.handleKey and cancels the event when it is
 * handled; presses already cancelled are skipped.
 */
package t3.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FindBarKeyListener extends KeyAdapter {

	final FindBar findBar;

	FindBarKeyListener(FindBar findBar) {
		this.findBar = findBar;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.doit) {
			e.doit = !findBar.handleKey(e.keyCode, e.stateMask);
		}
	}
}
