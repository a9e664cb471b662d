package t3.utils.ssl;

/**
 * Raised when a TLS context cannot be set up from the configured certificates and keys.
 */
public class SslException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SslException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
