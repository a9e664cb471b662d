/*
 * Runs the editor's findNext when this context menu item is selected, using the editor it was
 * built with.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Find Next".
 */
final class FindNextSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	FindNextSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.findNext();
	}
}
