/*
 * Asks the editor's source viewer for content-assist proposals when this context menu item is
 * selected.
 */
package t3.utils.l.editor;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Open Auto-Completion" of the code editor.
 */
final class AutoCompleteSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	AutoCompleteSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The operation runs only when the viewer reports that it can, so otherwise choosing the
		// item does nothing.
		if (editor.getViewer().canDoOperation(SourceViewer.CONTENTASSIST_PROPOSALS)) {
			editor.getViewer().doOperation(SourceViewer.CONTENTASSIST_PROPOSALS);
		}
	}
}
