/*
 * Maps Ctrl/Cmd+Z to undo and Ctrl/Cmd+Y or Ctrl/Cmd+Shift+Z to redo on the manager.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Undo (Ctrl/Cmd+Z) and redo (Ctrl/Cmd+Y, Ctrl/Cmd+Shift+Z) keys of a text under an UndoManager.
 */
final class UndoKeyListener extends KeyAdapter {

	private final UndoManager manager;

	UndoKeyListener(UndoManager manager) {
		this.manager = manager;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if ((e.stateMask & SWT.MOD1) == 0) {
			return;
		}
		// Lowercasing lets the letter match whatever case the key code has.
		char key = Character.toLowerCase((char) e.keyCode);
		if (key == 'z' && (e.stateMask & SWT.SHIFT) == 0) {
			manager.performUndo();
			// Clearing doit keeps the widget from also acting on the key.
			e.doit = false;
		} else if (key == 'y' || key == 'z') {
			manager.performRedo();
			e.doit = false;
		}
	}
}
