package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "Replace" button: replaces the current match and selects the next.
 */
final class ShortcutKeyListener extends SelectionAdapter {

	private final SourceEditor editor;

	ShortcutKeyListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.replaceCurrentMatch();
	}
}
