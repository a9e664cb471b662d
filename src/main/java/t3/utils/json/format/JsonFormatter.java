package t3.utils.json.format;

import com.google.common.base.Strings;

/**
 * Lays out JSON or mongo shell text on lines: one entry per line, nested levels indented by the
 * given number of spaces. Strings, functions and the arguments of calls such as ObjectId("...")
 * are kept as they are.
 */
public class JsonFormatter {
	private final String indentUnit;

	public JsonFormatter(int indent) {
		this.indentUnit = Strings.repeat(" ", Math.max(0, indent));
	}

	public String format(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int depth = 0;
		int parens = 0;
		boolean pendingSpace = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'' || text.startsWith("function", i) && (i == 0 || !Character.isJavaIdentifierPart(text.charAt(i - 1)))
					&& (i + 8 >= text.length() || !Character.isJavaIdentifierPart(text.charAt(i + 8)))) {
				int end = c == 'f' ? endOfFunction(text, i) : endOfString(text, i);
				appendSpace(out, pendingSpace);
				out.append(text, i, end);
				i = end - 1;
				pendingSpace = false;
			} else if (Character.isWhitespace(c)) {
				pendingSpace = true;
			} else if (parens > 0 || "{[}],:".indexOf(c) < 0) {
				if (c == '(') {
					parens++;
				} else if (c == ')') {
					parens--;
				}
				appendSpace(out, pendingSpace);
				out.append(c);
				pendingSpace = false;
			} else {
				pendingSpace = false;
				if (c == '{' || c == '[') {
					int close = nextNonSpace(text, i + 1);
					if (close < text.length() && text.charAt(close) == (c == '{' ? '}' : ']')) {
						out.append(c).append(text.charAt(close));
						i = close;
					} else {
						out.append(c);
						newLine(out, ++depth);
					}
				} else if (c == '}' || c == ']') {
					newLine(out, depth = Math.max(0, depth - 1));
					out.append(c);
				} else if (c == ',') {
					out.append(c);
					newLine(out, depth);
				} else {
					out.append(": ");
				}
			}
		}
		return out.toString();
	}

	private static void appendSpace(StringBuilder out, boolean pendingSpace) {
		if (pendingSpace && out.length() > 0 && !Character.isWhitespace(out.charAt(out.length() - 1))
				&& "{[(".indexOf(out.charAt(out.length() - 1)) < 0) {
			out.append(' ');
		}
	}

	private void newLine(StringBuilder out, int depth) {
		out.append('\n');
		for (int i = 0; i < depth; i++) {
			out.append(indentUnit);
		}
	}

	private static int nextNonSpace(String text, int from) {
		while (from < text.length() && Character.isWhitespace(text.charAt(from))) {
			from++;
		}
		return from;
	}

	/**
	 * The position after the '}' that closes the body of the function at start, or the end of the
	 * text.
	 */
	private static int endOfFunction(String text, int start) {
		int depth = 0;
		for (int i = start; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'' || c == '`') {
				i = endOfString(text, i) - 1;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return i + 1;
			}
		}
		return text.length();
	}

	/**
	 * The position after the string that starts at the quote at start, or the end of the text.
	 */
	private static int endOfString(String text, int start) {
		char quote = text.charAt(start);
		for (int i = start + 1; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == quote) {
				return i + 1;
			}
		}
		return text.length();
	}
}
