package t3.utils.parsing;

import java.text.ParseException;

/**
 * SQL text that could not be parsed or translated into a MongoDB query, with the 0-based offset in
 * the text where the problem lies.
 */
public class SqlParseException extends ParseException {
	private static final long serialVersionUID = 1L;

	public SqlParseException(String message, int errorOffset) {
		super(message, errorOffset);
	}
}
