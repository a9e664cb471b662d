package t3.utils.l.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Searches as the user types into the find field, from the top of the text.
 */
final class FindModifyListener implements ModifyListener {

	private final SourceEditor editor;

	FindModifyListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		editor.resetSearchStart();
		editor.findMatch(editor.findText.getText(), SWT.DOWN, editor.matchCaseButton.getSelection());
	}
}
