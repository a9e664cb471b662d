/*
 * Runs the editor's findPrevious when the find bar's previous tool is selected, the same call the
 * menu item makes.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The find bar's "previous" arrow.
 */
final class FindPreviousToolListener extends SelectionAdapter {

	private final SourceEditor editor;

	FindPreviousToolListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.findPrevious();
	}
}
