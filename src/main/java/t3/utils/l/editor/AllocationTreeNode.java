package t3.utils.l.editor;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Key bindings of the editor's text (find, undo, copy, auto-completion, ...).
 */
final class AllocationTreeNode extends KeyAdapter {

	private final SourceEditor editor;

	AllocationTreeNode(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		editor.handleKey(e);
	}
}
