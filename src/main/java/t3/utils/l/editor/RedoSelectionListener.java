/*
 * Passes a selection of the context menu's redo item on to the redo method of the editor it was
 * built with.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Redo" of the code editor.
 */
final class RedoSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	RedoSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.redo();
	}
}
