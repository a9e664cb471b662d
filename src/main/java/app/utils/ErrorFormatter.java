package app.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * Turns exceptions into text for messages and logs.
 */
public final class ErrorFormatter {
	private ErrorFormatter() {
	}

	/**
	 * The message of the exception, or its class name when it has none.
	 */
	public static String getMessage(Throwable e) {
		if (e == null) {
			return "";
		}
		String message = e.getMessage();
		return message == null || message.trim().isEmpty() ? e.getClass().getSimpleName() : message;
	}

	/**
	 * The message of an SQL exception with its SQL state and vendor code, and those of the
	 * exceptions chained to it.
	 */
	public static String getMessage(SQLException e) {
		StringBuilder text = new StringBuilder();
		for (SQLException current = e; current != null; current = current.getNextException()) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(getMessage((Throwable) current));
			if (current.getSQLState() != null) {
				text.append(" (SQL state ").append(current.getSQLState()).append(", error code ")
						.append(current.getErrorCode()).append(')');
			}
		}
		return text.toString();
	}

	public static String getStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * The message of the exception and of each cause below it, one per line.
	 */
	public static String describe(Throwable e) {
		StringBuilder text = new StringBuilder(getMessage(e));
		for (Throwable cause = e.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
			text.append("\nCaused by: ").append(getMessage(cause));
		}
		return text.toString();
	}

	/**
	 * The given text followed by the description of the exception.
	 */
	public static String format(String message, Throwable e) {
		String description = describe(e);
		if (message == null || message.isEmpty()) {
			return description;
		}
		return message + "\n\n" + description;
	}
}
