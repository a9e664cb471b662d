package t3.utils.l.editor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Removes the bracket highlight when the editor loses the focus.
 */
final class EditorFocusListener extends FocusAdapter {

	private final SourceEditor editor;

	EditorFocusListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void focusLost(FocusEvent e) {
		editor.clearBracketHighlights();
	}
}
