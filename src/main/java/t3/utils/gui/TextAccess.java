/*
 * Read and edit operations over a text widget's content, selection, caret, tabs and line offsets;
 * wrap supplies the StyledText-backed implementation.
 */
package t3.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

public interface TextAccess {

	String getText(int start, int end);

	String getText();

	void replaceTextRange(int i, int j, String string);

	Point getSelection();

	void setSelectionRange(int selection, int length);

	int getCaretOffset();

	int getCharCount();

	int getLineCount();

	int getTabs();

	int getOffsetAtLine(int line);

	static TextAccess wrap(StyledText styledText){
		return new StyledTextAccess(styledText);
	}
}
