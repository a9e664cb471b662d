package app.utils;

import java.util.regex.Pattern;

/**
 * Conversion between the letters of regular expression options (i, m, s, x, ...) and the flags of
 * java.util.regex.Pattern.
 */
public final class BitFlags {

	private static final char[] LETTERS = { 'd', 'i', 'm', 's', 't', 'u', 'x' };
	private static final int[] FLAGS = { Pattern.UNIX_LINES, Pattern.CASE_INSENSITIVE, Pattern.MULTILINE, Pattern.DOTALL,
			Pattern.LITERAL, Pattern.UNICODE_CASE, Pattern.COMMENTS };

	private BitFlags() {
	}

	/** The Pattern flag of an option letter, 0 when the letter has none. */
	public static int regexFlag(char letter) {
		for (int i = 0; i < LETTERS.length; i++) {
			if (LETTERS[i] == letter) {
				return FLAGS[i];
			}
		}
		return 0;
	}

	/** The Pattern flag of an option letter, 0 when the letter has none. */
	public static int toPatternFlag(char letter) {
		return regexFlag(letter);
	}

	/** The option letters of a set of Pattern flags, in alphabetical order. */
	public static String toFlagString(int flags) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LETTERS.length; i++) {
			if ((flags & FLAGS[i]) != 0) {
				sb.append(LETTERS[i]);
			}
		}
		return sb.toString();
	}
}
