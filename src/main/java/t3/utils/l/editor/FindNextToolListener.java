/*
 * Runs the editor's findNext when the find bar's next tool is selected, the same call the menu
 * item makes.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The find bar's "next" arrow.
 */
final class FindNextToolListener extends SelectionAdapter {

	private final SourceEditor editor;

	FindNextToolListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.findNext();
	}
}
