package t3.utils.l.editor;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.docsview.ActionRegistry;

/**
 * Keys of the find field (next, previous, open replace); a handled key goes no further.
 */
final class FindKeyListener extends KeyAdapter {

	private final SourceEditor editor;
	private final ActionRegistry keys;

	FindKeyListener(SourceEditor editor, ActionRegistry keys) {
		this.editor = editor;
		this.keys = keys;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (keys.handle(e.keyCode, e.stateMask)) {
			e.doit = false;
		}
	}
}
