package t3.utils.text;

import com.google.common.escape.CharEscaper;
import com.google.common.escape.Escaper;

/**
 * Escapers of text for the places it is written to: JSON and JavaScript string literals,
 * regular expressions inside JSON strings, labels and table column headers.
 */
public final class Escapers {

	/** Content of a double-quoted JSON string: backslash, quote and control characters. */
	public static final Escaper stringEscaper = new CharEscaper() {
		@Override
		protected char[] escape(char c) {
			switch (c) {
			case '\\': return "\\\\".toCharArray();
			case '"': return "\\\"".toCharArray();
			case '\n': return "\\n".toCharArray();
			case '\r': return "\\r".toCharArray();
			case '\t': return "\\t".toCharArray();
			case '\b': return "\\b".toCharArray();
			case '\f': return "\\f".toCharArray();
			default:
				return c < 0x20 ? String.format("\\u%04x", (int) c).toCharArray() : null;
			}
		}
	};

	/** A regular expression written into a JSON string (quotes are escaped by the caller). */
	public static final Escaper regexEscaper = com.google.common.escape.Escapers.builder()
			.addEscape('\\', "\\\\").addEscape('\n', "\\n").addEscape('\r', "\\r").addEscape('\t', "\\t").build();

	/** Content of a JavaScript string literal in single or double quotes. */
	public static final Escaper JAVASCRIPT = com.google.common.escape.Escapers.builder()
			.addEscape('\\', "\\\\").addEscape('"', "\\\"").addEscape('\'', "\\'").addEscape('\n', "\\n")
			.addEscape('\r', "\\r").addEscape('\t', "\\t").addEscape('<', "\\x3C").addEscape('>', "\\x3E").build();

	/** Text shown in one line of a label: line breaks and tabs become visible escapes. */
	public static final Escaper DEFAULT_ESCAPER = com.google.common.escape.Escapers.builder()
			.addEscape('\n', "\\n").addEscape('\r', "\\r").addEscape('\t', "\\t").build();

	/** A table column header: like DEFAULT_ESCAPER, and '&' is doubled so it is no mnemonic. */
	public static final Escaper COLUMN_HEADER = com.google.common.escape.Escapers.builder()
			.addEscape('&', "&&").addEscape('\n', "\\n").addEscape('\r', "\\r").addEscape('\t', "\\t").build();

	private Escapers() {
	}
}
