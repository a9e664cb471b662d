package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;

/**
 * Line-oriented editing of StyledText: commenting lines out and in, and the default key bindings
 * of the code editors.
 */
public final class TextUtils {

	private TextUtils() {
	}

	/** Binds Select All to Ctrl/Cmd+A (StyledText has no binding for it by default). */
	public static void installDefaults(StyledText text) {
		text.setKeyBinding(SWT.MOD1 | 'a', org.eclipse.swt.custom.ST.SELECT_ALL);
		text.setKeyBinding(SWT.MOD1 | 'A', org.eclipse.swt.custom.ST.SELECT_ALL);
	}

	/** Puts prefix in front of every line the selection touches. */
	public static void prefixLines(StyledText text, String prefix) {
		changeLines(text, prefix, true);
	}

	/**
	 * Comments the selected lines out with prefix, or, when every non-empty one already starts
	 * with it (after indentation), removes it.
	 */
	public static void toggleLineComment(StyledText text, String prefix) {
		Point sel = text.getSelection();
		int first = text.getLineAtOffset(sel.x);
		int last = sel.y > sel.x ? text.getLineAtOffset(sel.y - 1) : first;
		boolean allCommented = true;
		for (int line = first; line <= last; line++) {
			String content = text.getLine(line);
			if (!content.trim().isEmpty() && !content.trim().startsWith(prefix)) {
				allCommented = false;
				break;
			}
		}
		changeLines(text, prefix, !allCommented);
	}

	private static void changeLines(StyledText text, String prefix, boolean add) {
		Point sel = text.getSelection();
		int first = text.getLineAtOffset(sel.x);
		int last = sel.y > sel.x ? text.getLineAtOffset(sel.y - 1) : first;
		int delta = 0;
		for (int line = first; line <= last; line++) {
			int offset = text.getOffsetAtLine(line);
			String content = text.getLine(line);
			if (add) {
				text.replaceTextRange(offset, 0, prefix);
				delta += prefix.length();
			} else {
				int at = content.indexOf(prefix);
				if (at >= 0 && content.substring(0, at).trim().isEmpty()) {
					text.replaceTextRange(offset + at, prefix.length(), "");
					delta -= prefix.length();
				}
			}
		}
		if (sel.x == sel.y) {
			int lineStart = text.getOffsetAtLine(first);
			text.setSelection(Math.max(lineStart, sel.x + delta));
		} else {
			int start = text.getOffsetAtLine(first);
			text.setSelection(start, text.getOffsetAtLine(last) + text.getLine(last).length());
		}
	}
}
