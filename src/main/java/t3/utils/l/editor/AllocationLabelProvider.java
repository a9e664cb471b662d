/*
 * Replaces matches from the document's start through FindReplaceDocumentAdapter, then resets the
 * search start so the next find begins anew.
 */
package t3.utils.l.editor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * The "Replace all" button: replaces every occurrence of the find text (with the Match Case
 * setting) by the replace text.
 */
final class AllocationLabelProvider extends SelectionAdapter {

	private final SourceEditor editor;

	AllocationLabelProvider(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		final String find = editor.findText.getText();
		final String replacement = editor.replaceText.getText();
		// An empty find text or a read-only editor changes nothing.
		if (find.isEmpty() || !editor.isEditable()) {
			return;
		}
		final FindReplaceDocumentAdapter adapter = new FindReplaceDocumentAdapter(editor.getDocument());
		final boolean caseSensitive = editor.matchCaseButton.getSelection();
		int offset = 0;
		try {
			IRegion found;
			while (offset <= editor.getDocument().getLength()
					&& (found = adapter.find(offset, find, true, caseSensitive, false, false)) != null) {
				// Replaces the region the last find matched.
				adapter.replace(replacement, false);
				// The next search starts after the inserted text, so a replacement containing the
				// find text is not matched again: with find "a" and replace "aa", a match at 0
				// moves the offset to 2.
				offset = found.getOffset() + replacement.length();
			}
		} catch (BadLocationException ex) {
			Logger.error(ex, "Replace all failed");
		}
		editor.resetSearchStart();
	}
}
