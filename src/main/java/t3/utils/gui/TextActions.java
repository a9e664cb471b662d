package t3.utils.gui;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Editing commands of the code editors: indenting and unindenting lines with the Tab key. One
 * indentation level is as many spaces as the widget's tab width.
 */
public final class TextActions {

	private TextActions() {
	}

	private static String indentUnit(StyledText text) {
		return " ".repeat(Math.max(1, text.getTabs()));
	}

	/** Inserts one indentation level at the caret, replacing the selection. */
	public static void insertTab(StyledText text) {
		Point sel = text.getSelection();
		String unit = indentUnit(text);
		text.replaceTextRange(sel.x, sel.y - sel.x, unit);
		text.setSelection(sel.x + unit.length());
	}

	/** Indents the selected lines when the selection spans lines, else inserts an indentation at the caret. */
	public static void insertIndent(StyledText text) {
		Point sel = text.getSelection();
		if (sel.x != sel.y && text.getLineAtOffset(sel.x) != text.getLineAtOffset(sel.y)) {
			indentSelection(text);
		} else {
			insertTab(text);
		}
	}

	/** Adds one indentation level at the start of every line the selection touches. */
	public static void indentSelection(StyledText text) {
		String unit = indentUnit(text);
		changeLines(text, (line, content) -> unit + content);
	}

	public static void indentLines(StyledText text) {
		indentSelection(text);
	}

	/** Removes up to one indentation level from every line the selection touches. */
	public static void unindentSelection(StyledText text) {
		int width = Math.max(1, text.getTabs());
		changeLines(text, (line, content) -> {
			int remove = 0;
			while (remove < content.length() && remove < width && content.charAt(remove) == ' ') {
				remove++;
			}
			if (remove == 0 && content.startsWith("\t")) {
				remove = 1;
			}
			return content.substring(remove);
		});
	}

	public static void unindentLines(StyledText text) {
		unindentSelection(text);
	}

	public static void unindentLine(StyledText text) {
		unindentSelection(text);
	}

	public static void outdentSelection(StyledText text) {
		unindentSelection(text);
	}

	public static void removeIndent(StyledText text) {
		unindentSelection(text);
	}

	public static void removeTab(StyledText text) {
		unindentSelection(text);
	}

	interface LineChange {
		String apply(int line, String content);
	}

	/** Rewrites the lines from the selection's first to its last line and keeps them selected. */
	static void changeLines(StyledText text, LineChange change) {
		Point sel = text.getSelection();
		int firstLine = text.getLineAtOffset(sel.x);
		int lastLine = sel.y > sel.x ? text.getLineAtOffset(sel.y - 1) : firstLine;
		int oldLength = 0;
		int newLength = 0;
		for (int line = firstLine; line <= lastLine; line++) {
			String content = text.getLine(line);
			String changed = change.apply(line, content);
			int offset = text.getOffsetAtLine(line);
			text.replaceTextRange(offset, content.length(), changed);
			oldLength += content.length();
			newLength += changed.length();
		}
		if (sel.x == sel.y) {
			int lineStart = text.getOffsetAtLine(firstLine);
			text.setSelection(Math.max(lineStart, sel.x + newLength - oldLength));
		} else {
			int start = text.getOffsetAtLine(firstLine);
			int end = text.getOffsetAtLine(lastLine) + text.getLine(lastLine).length();
			text.setSelection(start, end);
		}
	}
}
