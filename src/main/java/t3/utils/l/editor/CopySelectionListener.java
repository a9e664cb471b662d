/*
 * Passes a selection of the context menu's copy item on to the copy method of the editor it was
 * built with.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Copy" of the code editor.
 */
final class CopySelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	CopySelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.copy();
	}
}
