/*
 * Reloads the tab from the database on Ctrl/Cmd+Shift+R, checked on key press; unlike the reload
 * button, it does not ask before discarding unsaved edits.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ReloadKeyListener extends KeyAdapter {
	final FunctionTab tab;

	ReloadKeyListener(FunctionTab owner) {
		this.tab = owner;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		super.keyPressed(e);

		// The single flag is narrowed step by step, so MOD1, Shift and R must all be present.
		boolean save = (e.stateMask & SWT.MOD1) != 0;
		if (save) {
			save = (e.stateMask & SWT.SHIFT) != 0;
			if (save) {
				save = e.keyCode == 'r' || e.keyCode == 'R';
			}
		}

		if (save) {
			tab.owner.loadEditorContent(tab);
		}
	}
}
