package t3.mongo.shell;

/**
 * A MongoDB tool executable could not be probed, configured or started.
 */
public class ShellException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ShellException(String message)
	{
		super(message);
	}

	public ShellException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}

	public ShellException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
