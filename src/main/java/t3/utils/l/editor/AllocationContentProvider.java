package t3.utils.l.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The find bar's "Match Case" box: searches again from the top with the new setting.
 */
final class AllocationContentProvider extends SelectionAdapter {

	private final SourceEditor editor;

	AllocationContentProvider(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.resetSearchStart();
		editor.findMatch(editor.findText.getText(), SWT.DOWN, editor.matchCaseButton.getSelection());
	}
}
