package app.utils;

/**
 * A failure while reading a script, carrying the script text so that it can be shown with the
 * error.
 */
public class ScriptSourceException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String script;

	public ScriptSourceException(String message, Throwable cause, String script) {
		super(message, cause);
		this.script = script;
	}

	public String getScript() {
		return script;
	}
}
