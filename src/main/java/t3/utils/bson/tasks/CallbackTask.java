package t3.utils.bson.tasks;

/**
 * What runs on the UI thread after an ActionTask has finished: it learns whether the task failed
 * and with which exception.
 */
public abstract class CallbackTask implements Runnable {
	private Exception exception;

	public boolean hasError() {
		return exception != null;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
