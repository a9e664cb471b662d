package t3.utils.l.editor;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * Edits of the replace field keep the current match selected (searching again from the
 * selection), so that the next Replace acts on it.
 */
final class CountColumnSelectionListener implements ModifyListener {

	private final SourceEditor editor;

	CountColumnSelectionListener(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		if (!editor.findText.getText().isEmpty()) {
			editor.findMatch(editor.findText.getText(), 0, editor.matchCaseButton.getSelection());
		}
	}
}
