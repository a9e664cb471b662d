package t3.utils.connman;

/**
 * Receives the progress of a connection attempt or of a multi-step task.
 */
public interface Listener2
{
	void begin(String task);

	void progress(String message);

	void info(String message);

	void setStatus(String status);

	void itemCompleted();

	void itemFailed();

	void success(String message);

	void failure(ConnectionException exception);

	void end();

	void done();
}
