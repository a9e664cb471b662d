package t3.utils.exceptions;

/**
 * An external MongoDB tool (mongo shell, mongodump) could not be set up or started.
 */
public class MongoDumpException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MongoDumpException(String message)
	{
		super(message);
	}

	public MongoDumpException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
