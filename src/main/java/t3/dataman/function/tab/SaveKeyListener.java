/*
 * Saves the tab on MOD1+S, either case, when the key is pressed, which is Ctrl on most platforms
 * and Command on macOS.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SaveKeyListener extends KeyAdapter {
	final FunctionTab tab;

	SaveKeyListener(FunctionTab owner) {
		this.tab = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);

		boolean save = (e.stateMask & SWT.MOD1) != 0;
		if (save) {
			save = e.keyCode == 's' || e.keyCode == 'S';
		}

		if (save) {
			tab.owner.saveEditor(tab);
		}
	}
}
