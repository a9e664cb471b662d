package t3.utils.connman;

import java.util.UUID;

/**
 * Tells listeners that the saved connections have changed.
 */
public class ConnectionEvent
{
	/** What happened to the connection. */
	public enum Type
	{
		ADDED, CHANGED, REMOVED
	}

	private final Type type;
	private final UUID connectionId;

	public ConnectionEvent(Type type, UUID connectionId)
	{
		this.type = type;
		this.connectionId = connectionId;
	}

	public Type getType()
	{
		return type;
	}

	public UUID getConnectionId()
	{
		return connectionId;
	}
}
