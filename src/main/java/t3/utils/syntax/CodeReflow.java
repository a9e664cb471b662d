/*
 * Reflows bracketed text in one pass over the input, tracking brace depth, open parentheses and
 * whether a space is owed before the next token. The format method copies quoted strings and
 * comments unchanged. It puts a line break and indent after each opener and each comma outside
 * parentheses, and before each closer, and tightens colons to ": ". Helpers look at the last
 * output character to decide whether a deferred space is written, so runs of input whitespace
 * collapse to at most one space.
 */
package t3.utils.syntax;

/**
 * Lays JSON-like text (documents, queries, shell values such as ObjectId("...")) out again: one
 * field per line, nested objects and arrays indented. String literals and comments stay as they
 * are, and commas inside parentheses do not break lines.
 */
public final class CodeReflow {

	private CodeReflow() {
	}

	/**
	 * Example with indentUnit "  ": {a:1,b:[]} gives "{\n  a: 1,\n  b: []\n}", because the empty
	 * [] is kept on one line and depth goes 0, 1, 0.
	 */
	public static String format(String text, String indentUnit) {
		StringBuilder out = new StringBuilder();
		int depth = 0;
		int parens = 0;
		int i = 0;
		int n = text.length();
		boolean pendingSpace = false;
		while (i < n) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'') {
				int end = i + 1;
				while (end < n && text.charAt(end) != c) {
					// A backslash skips the next character, so an escaped quote does not end the
					// literal.
					if (text.charAt(end) == '\\') {
						end++;
					}
					end++;
				}
				// An unterminated literal is clamped to n and copied through to the end of the
				// text.
				end = Math.min(n, end + 1);
				appendSpaceIfNeeded(out, pendingSpace);
				pendingSpace = false;
				out.append(text, i, end);
				i = end;
				continue;
			}
			if (c == '/' && i + 1 < n && text.charAt(i + 1) == '/') {
				int end = text.indexOf('\n', i);
				end = end < 0 ? n : end;
				// The space is forced so that a comment does not touch a preceding word; the input
				// newline left at end later only sets pendingSpace, which is ignored because the
				// output already ends in whitespace.
				appendSpaceIfNeeded(out, true);
				out.append(text, i, end).append('\n').append(indentUnit.repeat(depth));
				pendingSpace = false;
				i = end;
				continue;
			}
			if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2);
				// An unterminated block comment runs to the end of the text.
				end = end < 0 ? n : end + 2;
				appendSpaceIfNeeded(out, pendingSpace);
				out.append(text, i, end);
				pendingSpace = true;
				i = end;
				continue;
			}
			if (Character.isWhitespace(c)) {
				pendingSpace = true;
				i++;
				continue;
			}
			if (c == '{' || c == '[') {
				// An opener gets a space only after a letter, digit or ')', as in new X {.
				appendSpaceIfNeeded(out, pendingSpace && endsWithWord(out));
				pendingSpace = false;
				int next = skipWhitespace(text, i + 1);
				char closer = c == '{' ? '}' : ']';
				// An empty pair stays as {} or [] with no line break, the whitespace inside is
				// dropped, and depth does not change.
				if (next < n && text.charAt(next) == closer) {
					out.append(c).append(closer);
					i = next + 1;
					continue;
				}
				depth++;
				out.append(c).append('\n').append(indentUnit.repeat(depth));
				i++;
				continue;
			}
			if (c == '}' || c == ']') {
				// Clamped at zero so stray closers never give String.repeat a negative count,
				// which would throw.
				depth = Math.max(0, depth - 1);
				// Removes only spaces and tabs, such as the indent left after an opener, and never
				// removes line breaks.
				trimTrailingWhitespace(out);
				out.append('\n').append(indentUnit.repeat(depth)).append(c);
				pendingSpace = false;
				i++;
				continue;
			}
			if (c == '(') {
				parens++;
			} else if (c == ')') {
				parens = Math.max(0, parens - 1);
			}
			// A comma inside parentheses reaches the ", " branch below instead, so ObjectId("a",
			// "b") stays on one line.
			if (c == ',' && parens == 0) {
				trimTrailingWhitespace(out);
				out.append(',').append('\n').append(indentUnit.repeat(depth));
				pendingSpace = false;
				i++;
				continue;
			}
			if (c == ':' && parens == 0) {
				trimTrailingWhitespace(out);
				out.append(": ");
				pendingSpace = false;
				i++;
				continue;
			}
			if (c == ',') {
				out.append(", ");
				pendingSpace = false;
				i++;
				continue;
			}
			// The deferred space is written only between two word-like tokens: "a + b" becomes
			// "a+b", but "new  Date" becomes "new Date".
			appendSpaceIfNeeded(out, pendingSpace && (Character.isLetterOrDigit(c) || c == '_' || c == '$'));
			pendingSpace = false;
			out.append(c);
			i++;
		}
		// Trimming drops any indent or newline left after a trailing line comment.
		return out.toString().trim();
	}

	private static boolean endsWithWord(StringBuilder out) {
		if (out.length() == 0) {
			return false;
		}
		char last = out.charAt(out.length() - 1);
		// Narrower than endsWithWordOrValue, which also accepts '_', '$', quotes and '/'.
		return Character.isLetterOrDigit(last) || last == ')';
	}

	private static void appendSpaceIfNeeded(StringBuilder out, boolean space) {
		if (space && out.length() > 0 && !Character.isWhitespace(out.charAt(out.length() - 1))
				&& endsWithWordOrValue(out)) {
			out.append(' ');
		}
	}

	private static boolean endsWithWordOrValue(StringBuilder out) {
		char last = out.charAt(out.length() - 1);
		return Character.isLetterOrDigit(last) || last == '_' || last == '$' || last == ')' || last == '"'
				|| last == '\'' || last == '/';
	}

	private static int skipWhitespace(String text, int from) {
		int i = from;
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	private static void trimTrailingWhitespace(StringBuilder out) {
		int len = out.length();
		while (len > 0 && (out.charAt(len - 1) == ' ' || out.charAt(len - 1) == '\t')) {
			len--;
		}
		out.setLength(len);
	}
}
