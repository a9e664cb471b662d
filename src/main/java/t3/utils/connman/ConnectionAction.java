package t3.utils.connman;

/**
 * What a connection task started by a registry does with the connection.
 */
public enum ConnectionAction
{
	/** Opens the connection and hands it back to the caller, which closes it. */
	TEST_CONNECTION,
	/** Opens the connection for use. */
	CONNECT
}
