package app.task;

/**
 * Thrown when a unit of a saved task cannot be read back or run, e.g. for an unknown file version.
 */
public class TaskException extends RuntimeException {

	public TaskException(String message) {
		super(message);
	}

}
