/*
 * Asks the tab's panel to save the tab when Enter or keypad Enter is released; FunctionTab
 * attaches it only to the name field, so Enter in the body editor still inserts a line.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EnterKeyListener extends KeyAdapter {
	final FunctionTab tab;

	EnterKeyListener(FunctionTab owner) {
		this.tab = owner;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		super.keyReleased(e);

		final boolean save = e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR;
		if (save) {
			tab.owner.saveEditor(tab);
		}
	}
}
