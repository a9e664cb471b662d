package t3.utils.connman.handle;

import java.util.UUID;

/**
 * An opaque token for one use of a live connection; whoever holds it may close the connection
 * when the widget that used it goes away.
 */
public final class ConnectionHandle
{
	private final UUID connectionId;

	public ConnectionHandle(UUID connectionId)
	{
		this.connectionId = connectionId;
	}

	public UUID getConnectionId()
	{
		return connectionId;
	}
}
