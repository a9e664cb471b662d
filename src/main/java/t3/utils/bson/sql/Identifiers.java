package t3.utils.bson.sql;

import java.util.Locale;
import java.util.regex.Pattern;

import t3.utils.bson.sql.antlr.SqlLexer;

/**
 * The names of the SQL of the SQL query tab: a plain identifier is a letter or underscore followed
 * by letters, digits and underscores, and no keyword; any other name is written in brackets.
 */
public final class Identifiers {
	private static final Pattern PLAIN = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*");

	private Identifiers() {
	}

	/** Whether the name can be written as it is, without brackets. */
	public static boolean isValidIdentifier(String name) {
		return name != null && PLAIN.matcher(name).matches() && !isKeyword(name);
	}

	private static boolean isKeyword(String name) {
		String literal = "'" + name.toLowerCase(Locale.ROOT) + "'";
		for (int type = 1; type <= SqlLexer.VOCABULARY.getMaxTokenType(); type++) {
			if (literal.equals(SqlLexer.VOCABULARY.getLiteralName(type))) {
				return true;
			}
		}
		return false;
	}

	/** The name an identifier token stands for: the text, without the brackets of a bracketed one. */
	static String unquote(String text) {
		return text.startsWith("[") ? text.substring(1, text.length() - 1) : text;
	}
}
