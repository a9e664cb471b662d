/*
 * Shows the editor's find bar through setFindBarVisible. The second argument here is false, where
 * the replace item passes true.
 */
package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu "Find": opens the find bar.
 */
final class FindSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	FindSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.setFindBarVisible(true, false);
	}
}
