/*
 * Passes a selection of the context menu's undo item on to the undo method of the editor it was
 * built with.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Undo" of the code editor.
 */
final class UndoSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	UndoSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.undo();
	}
}
