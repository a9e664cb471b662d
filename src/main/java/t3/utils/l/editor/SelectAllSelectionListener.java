package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Select All" of the code editor; then runs the editor's select-all callback.
 */
final class SelectAllSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	SelectAllSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.getViewer().getTextWidget().selectAll();
		if (editor.selectAllCallback != null) {
			editor.selectAllCallback.run();
		}
	}
}
