package t3.utils.ssh;

/**
 * Raised when an SSH tunnel cannot be opened.
 */
public class TunnelException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TunnelException(String message)
	{
		super(message);
	}

	public TunnelException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
