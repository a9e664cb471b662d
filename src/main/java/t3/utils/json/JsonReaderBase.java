package t3.utils.json;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.types.Decimal128;

import t3.utils.bson2.JsonParser2;

/**
 * Reads the pieces of loose JSON and mongo shell values: whitespace and comments, strings, keys,
 * numbers, argument lists and the typed values NumberInt, NumberLong, NumberDecimal, ISODate, Date
 * and function. It keeps the offset and the line (0-based) with the offset where that line starts,
 * so errors carry a 1-based line and column.
 */
public class JsonReaderBase {
	protected String json;
	protected int offset;
	protected int lineNumber;
	protected int lineOffset;
	/**
	 * Allows unquoted keys and comments.
	 */
	protected boolean relaxed = true;
	protected int quoteChar;
	protected boolean inString;
	protected boolean escaped;
	protected boolean atStart;

	public JsonReaderBase() {
	}

	protected JsonParseException error(String message) {
		return new JsonParseException(message, offset, lineNumber + 1, offset - lineOffset + 1);
	}

	private JsonParseException errorAt(String message, int position, int line, int lineStart) {
		return new JsonParseException(message, position, line + 1, position - lineStart + 1);
	}

	protected boolean isEOF() {
		return json == null || offset >= json.length();
	}

	protected boolean isNewLine(char c) {
		return c == '\n';
	}

	protected boolean isNumeric(char c) {
		return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
	}

	/**
	 * Steps over one character, counting lines.
	 */
	protected void next() {
		if (!isEOF()) {
			if (isNewLine(json.charAt(offset))) {
				lineNumber++;
				lineOffset = offset + 1;
			}
			offset++;
		}
	}

	protected void moveTo(int position) {
		while (offset < position && !isEOF()) {
			next();
		}
	}

	/**
	 * Skips whitespace and, when relaxed, // and block comments.
	 */
	protected void skipWhitespace() {
		while (!isEOF()) {
			char c = json.charAt(offset);
			if (Character.isWhitespace(c)) {
				next();
			} else if (relaxed && c == '/' && json.startsWith("//", offset)) {
				while (!isEOF() && !isNewLine(json.charAt(offset))) {
					next();
				}
			} else if (relaxed && c == '/' && json.startsWith("/*", offset)) {
				int end = json.indexOf("*/", offset + 2);
				moveTo(end < 0 ? json.length() : end + 2);
			} else {
				return;
			}
		}
	}

	/**
	 * Reads a string in double or single quotes, starting at the quote, and returns its text with
	 * the escapes resolved.
	 */
	protected String parseString() throws JsonParseException {
		int start = offset;
		int startLine = lineNumber;
		int startLineOffset = lineOffset;
		char quote = json.charAt(offset);
		next();
		StringBuilder text = new StringBuilder();
		while (true) {
			if (isEOF()) {
				throw errorAt("Unterminated string", start, startLine, startLineOffset);
			}
			char c = json.charAt(offset);
			if (c == quote) {
				next();
				return text.toString();
			}
			if (c == '\\') {
				offset = readEscape(json, offset, text);
			} else {
				text.append(c);
				next();
			}
		}
	}

	/**
	 * Resolves the escape at position (the backslash) into text and returns the position after it.
	 * An unknown escape gives the character itself; a line break after the backslash continues the
	 * string.
	 */
	private int readEscape(String in, int position, StringBuilder text) throws JsonParseException {
		if (position + 1 >= in.length()) {
			throw error("Unterminated escape sequence");
		}
		char e = in.charAt(position + 1);
		switch (e) {
		case 'n':
			text.append('\n');
			break;
		case 't':
			text.append('\t');
			break;
		case 'r':
			text.append('\r');
			break;
		case 'b':
			text.append('\b');
			break;
		case 'f':
			text.append('\f');
			break;
		case '\n':
			lineNumber++;
			lineOffset = position + 2;
			break;
		case 'u':
			if (position + 6 > in.length()) {
				throw error("Invalid unicode escape");
			}
			try {
				text.append((char) Integer.parseInt(in.substring(position + 2, position + 6), 16));
			} catch (NumberFormatException ex) {
				throw error("Invalid unicode escape");
			}
			return position + 6;
		default:
			text.append(e);
		}
		return position + 2;
	}

	/**
	 * Resolves the JSON escapes in the text, such as \n and \u00e9; other backslashes are kept.
	 */
	public String unescape(String in) throws JsonParseException {
		StringBuilder text = new StringBuilder();
		int i = 0;
		while (i < in.length()) {
			char c = in.charAt(i);
			if (c == '\\' && i + 1 < in.length() && "ntrbfu\"'\\/".indexOf(in.charAt(i + 1)) >= 0) {
				offset = i;
				i = readEscape(in, i, text);
			} else {
				text.append(c);
				i++;
			}
		}
		return text.toString();
	}

	/**
	 * Reads a key, quoted or (when relaxed) bare, and the ':' after it.
	 */
	protected String parseKey() throws JsonParseException {
		skipWhitespace();
		if (isEOF()) {
			throw error("Expecting a key");
		}
		String key;
		char c = json.charAt(offset);
		if (c == '"' || c == '\'') {
			key = parseString();
		} else {
			if (!relaxed) {
				throw error("Expecting a quoted key");
			}
			int start = offset;
			while (!isEOF() && isKeyChar(json.charAt(offset))) {
				next();
			}
			if (start == offset) {
				throw error("Expecting a key");
			}
			key = json.substring(start, offset);
		}
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != ':') {
			throw error("Expecting a ':' after the key '" + key + "'");
		}
		next();
		return key;
	}

	private static boolean isKeyChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
	}

	/**
	 * Reads a quoted string, or a bare word up to the next separator.
	 */
	protected ParsedToken parseToken() throws JsonParseException {
		skipWhitespace();
		if (isEOF()) {
			throw error("Unexpected end of JSON text");
		}
		char c = json.charAt(offset);
		if (c == '"' || c == '\'') {
			return new ParsedToken(parseString(), true);
		}
		int start = offset;
		while (!isEOF() && ",)}]".indexOf(json.charAt(offset)) < 0 && !Character.isWhitespace(json.charAt(offset))) {
			next();
		}
		if (start == offset) {
			throw error("Expecting a value");
		}
		return new ParsedToken(json.substring(start, offset), false);
	}

	/**
	 * Reads the arguments after an opening '(' up to and including the closing ')'.
	 */
	protected List<ParsedToken> parseArguments() throws JsonParseException {
		List<ParsedToken> arguments = new ArrayList<>();
		skipWhitespace();
		if (!isEOF() && json.charAt(offset) == ')') {
			next();
			return arguments;
		}
		while (true) {
			arguments.add(parseToken());
			skipWhitespace();
			if (isEOF()) {
				throw error("Expecting a closing ')'");
			}
			char c = json.charAt(offset);
			if (c == ')') {
				next();
				return arguments;
			}
			if (c != ',') {
				throw error("Expecting ',' or ')'");
			}
			next();
		}
	}

	/**
	 * Reads a number: a whole number gives an Integer, or a Long when it does not fit; one with a
	 * fraction or an exponent gives a Double.
	 */
	protected Number parseNumber() throws JsonParseException {
		int start = offset;
		while (!isEOF() && "0123456789+-.eE".indexOf(json.charAt(offset)) >= 0) {
			next();
		}
		String text = json.substring(start, offset);
		try {
			if (text.matches("[+-]?\\d+")) {
				long value = Long.parseLong(text.startsWith("+") ? text.substring(1) : text);
				return value == (int) value ? (Number) (int) value : (Number) value;
			}
		} catch (NumberFormatException e) {
			// too long for a long: read as a double below
		}
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException e) {
			offset = start;
			throw error("Invalid number");
		}
	}

	/**
	 * Reads name(...) at the offset and returns its arguments; position, line and line start of
	 * the name go to the first three cells of at, for errors about the value.
	 */
	private List<ParsedToken> parseCall(String name, int[] at) throws JsonParseException {
		at[0] = offset;
		at[1] = lineNumber;
		at[2] = lineOffset;
		offset += name.length();
		skipWhitespace();
		if (isEOF() || json.charAt(offset) != '(') {
			throw error("Expecting a '(' for " + name);
		}
		next();
		return parseArguments();
	}

	private String parseSingleArgument(String name, int[] at) throws JsonParseException {
		List<ParsedToken> arguments = parseCall(name, at);
		if (arguments.size() != 1) {
			throw errorAt(name + " needs one argument", at[0], at[1], at[2]);
		}
		return arguments.get(0).value.trim();
	}

	protected Integer parseNumberInt() throws JsonParseException {
		int[] at = new int[3];
		String value = parseSingleArgument("NumberInt", at);
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			try {
				return (int) Double.parseDouble(value);
			} catch (NumberFormatException e2) {
				throw errorAt("NumberInt: invalid number", at[0], at[1], at[2]);
			}
		}
	}

	protected Long parseNumberLong() throws JsonParseException {
		int[] at = new int[3];
		String value = parseSingleArgument("NumberLong", at);
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(value);
			} catch (NumberFormatException e2) {
				throw errorAt("NumberLong: invalid number", at[0], at[1], at[2]);
			}
		}
	}

	protected Decimal128 parseNumberDecimal() throws JsonParseException {
		int[] at = new int[3];
		String value = parseSingleArgument("NumberDecimal", at);
		try {
			return Decimal128.parse(value);
		} catch (NumberFormatException e) {
			throw errorAt("NumberDecimal: invalid number", at[0], at[1], at[2]);
		}
	}

	/**
	 * ISODate("2020-01-31T10:00:00Z"), or ISODate() for now.
	 */
	protected Date parseIsoDate() throws JsonParseException {
		return toDate("ISODate", false);
	}

	/**
	 * Date(milliseconds), Date("2020-01-31T10:00:00Z"), or Date() for now.
	 */
	protected Date parseDate() throws JsonParseException {
		return toDate("Date", true);
	}

	private Date toDate(String name, boolean allowMillis) throws JsonParseException {
		int[] at = new int[3];
		List<ParsedToken> arguments = parseCall(name, at);
		if (arguments.isEmpty()) {
			return new Date();
		}
		if (arguments.size() == 1) {
			ParsedToken argument = arguments.get(0);
			if (argument.quoted) {
				Instant instant = JsonParser2.parseInstant(argument.value);
				if (instant != null) {
					return Date.from(instant);
				}
			} else if (allowMillis) {
				try {
					return new Date((long) Double.parseDouble(argument.value));
				} catch (NumberFormatException e) {
					// reported below
				}
			}
		}
		throw errorAt(name + ": invalid date", at[0], at[1], at[2]);
	}

	/**
	 * Reads a function from "function" to the '}' that closes its body and returns its source.
	 */
	protected String parseFunction() throws JsonParseException {
		int start = offset;
		int startLine = lineNumber;
		int startLineOffset = lineOffset;
		int depth = 0;
		char quote = 0;
		while (!isEOF()) {
			char c = json.charAt(offset);
			if (quote != 0) {
				if (c == '\\') {
					next();
				} else if (c == quote) {
					quote = 0;
				}
			} else if (c == '"' || c == '\'' || c == '`') {
				quote = c;
			} else if (c == '{') {
				depth++;
			} else if (c == '}') {
				depth--;
				if (depth == 0) {
					next();
					return json.substring(start, offset);
				}
			}
			next();
		}
		throw errorAt("Unterminated function", start, startLine, startLineOffset);
	}
}
