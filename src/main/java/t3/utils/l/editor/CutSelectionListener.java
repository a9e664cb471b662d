/*
 * Passes the context menu's cut item on to the editor's cutText, together with the viewer's text
 * widget.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Cut" of the code editor.
 */
final class CutSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	CutSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// When the widget is not editable, cutText is never called, so the text cannot lose
		// anything here.
		if (editor.getViewer().getTextWidget().getEditable()) {
			editor.cutText(editor.getViewer().getTextWidget());
		}
	}
}
