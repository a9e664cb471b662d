package t3.utils.connman;

/**
 * Where a request to connect came from.
 */
public enum ConnectionSource
{
	RECENT_CONNECTION,
	CONNECTION_MANAGER
}
