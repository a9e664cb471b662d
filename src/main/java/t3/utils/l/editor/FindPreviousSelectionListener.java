/*
 * Runs the editor's findPrevious when this context menu item is selected, using the editor it was
 * built with.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Find Previous".
 */
final class FindPreviousSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	FindPreviousSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.findPrevious();
	}
}
