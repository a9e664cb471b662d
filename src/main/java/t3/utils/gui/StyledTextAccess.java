/*
 * Adapts a StyledText to TextAccess by forwarding each call unchanged, so that code written
 * against TextAccess can read and edit its text, selection, caret and line offsets. Instances come
 * from TextAccess.wrap.
 */
package t3.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

final class StyledTextAccess implements TextAccess {

	final StyledText styledText;

	StyledTextAccess(StyledText styledText) {
		this.styledText = styledText;
	}

	@Override
	public String getText(int i, int j) {
		return styledText.getText(i, j);
	}

	@Override
	public String getText() {
		return styledText.getText();
	}

	@Override
	public void replaceTextRange(int i, int j, String string) {
		styledText.replaceTextRange(i, j, string);
	}

	@Override
	public Point getSelection() {
		return styledText.getSelection();
	}

	/**
	 * This takes a start offset and a length, whereas getSelection returns start and end offsets
	 * in a Point.
	 */
	@Override
	public void setSelectionRange(int selection, int length) {
		styledText.setSelectionRange(selection, length);
	}

	@Override
	public int getCaretOffset() {
		return styledText.getCaretOffset();
	}

	@Override
	public int getCharCount() {
		return styledText.getCharCount();
	}

	@Override
	public int getLineCount() {
		return styledText.getLineCount();
	}

	@Override
	public int getOffsetAtLine(int line) {
		return styledText.getOffsetAtLine(line);
	}

	@Override
	public int getTabs() {
		return styledText.getTabs();
	}

}
