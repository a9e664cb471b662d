package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Replace": opens the find bar with the replace row.
 */
final class ReplaceSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	ReplaceSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.setFindBarVisible(true, true);
	}
}
