package t3.utils.connman;

/**
 * Raised when a connection to a server cannot be made or used.
 */
public class ConnectionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConnectionException(String message)
	{
		super(message);
	}

	public ConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
