package app.utils;

/**
 * String helpers for shell scripts: escaping of string literal content, clean-up of pasted
 * script text and bracket matching for the code editor.
 */
public final class StringUtils2 {

	private static final String OPENING = "([{";
	private static final String CLOSING = ")]}";

	private StringUtils2() {
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Escapes backslashes, double quotes and control characters for a double-quoted literal. */
	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Reverses escape, also resolving \' and \\uXXXX sequences. */
	public static String unescape(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 >= s.length()) {
				sb.append(c);
				continue;
			}
			char n = s.charAt(++i);
			switch (n) {
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				if (i + 4 < s.length()) {
					try {
						sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException e) {
						// not a unicode escape: keep the letter
					}
				}
				sb.append(n);
				break;
			default: sb.append(n);
			}
		}
		return sb.toString();
	}

	/** Script text with non-breaking and zero-width spaces and typographic quotes made plain. */
	public static String sanitize(String s) {
		if (s == null) {
			return "";
		}
		return s.replace('\u00A0', ' ').replace("\u200B", "").replace("\uFEFF", "")
				.replace('\u201C', '"').replace('\u201D', '"').replace('\u2018', '\'').replace('\u2019', '\'')
				.replace("\r\n", "\n");
	}

	/** Trimmed, sanitized text. */
	public static String normalize(String s) {
		return sanitize(s).trim();
	}

	public static String toSafeString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The offset of the bracket that matches the one at offset in text, skipping brackets inside
	 * string literals and comments. -1 when it has no match, -2 when the bracket at offset itself
	 * stands in a string literal or comment (or is no bracket).
	 */
	public static int findMatchingBracket(int offset, String text) {
		if (text == null || offset < 0 || offset >= text.length()) {
			return -2;
		}
		boolean[] code = codeMask(text);
		if (!code[offset]) {
			return -2;
		}
		char c = text.charAt(offset);
		int open = OPENING.indexOf(c);
		int close = CLOSING.indexOf(c);
		if (open < 0 && close < 0) {
			return -2;
		}
		char self = c;
		char other = open >= 0 ? CLOSING.charAt(open) : OPENING.charAt(close);
		int step = open >= 0 ? 1 : -1;
		int depth = 0;
		for (int i = offset; i >= 0 && i < text.length(); i += step) {
			if (!code[i]) {
				continue;
			}
			char d = text.charAt(i);
			if (d == self) {
				depth++;
			} else if (d == other) {
				depth--;
				if (depth == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/** For each character: true when it is code, false inside string literals and comments. */
	private static boolean[] codeMask(String text) {
		boolean[] mask = new boolean[text.length()];
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '"' || c == '\'' || c == '`') {
				int j = i + 1;
				while (j < text.length() && text.charAt(j) != c) {
					if (text.charAt(j) == '\\') {
						j++;
					}
					j++;
				}
				i = Math.min(text.length(), j + 1);
			} else if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '/') {
				int j = text.indexOf('\n', i);
				i = j < 0 ? text.length() : j;
			} else if (c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '*') {
				int j = text.indexOf("*/", i + 2);
				i = j < 0 ? text.length() : j + 2;
			} else {
				mask[i] = true;
				i++;
			}
		}
		return mask;
	}
}
