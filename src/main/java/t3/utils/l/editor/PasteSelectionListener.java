/*
 * Passes a selection of the context menu's paste item on to the paste method of the editor it was
 * built with.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Paste" of the code editor.
 */
final class PasteSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	PasteSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.paste();
	}
}
