package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The find bar's close button: hides the bar and returns the focus to the text.
 */
final class NameColumnSelectionListener extends SelectionAdapter {

	private final SourceEditor editor;

	NameColumnSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.hideFindBar();
		editor.getViewer().getTextWidget().setFocus();
	}
}
