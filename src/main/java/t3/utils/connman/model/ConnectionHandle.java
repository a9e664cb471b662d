/*
 * Holds a server's host and port and reads them from "host" or "host:port" text. Every text form
 * of a handle comes from toAddressString, so a subclass that overrides it changes them all.
 */
package t3.utils.connman.model;

import java.util.Objects;

/**
 * The address of one server, host and port, as a saved connection lists it.
 */
public class ConnectionHandle
{
	public static final int DEFAULT_PORT = 27017;

	private final String host;
	private final int port;

	public ConnectionHandle(String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	/**
	 * Reads "host" or "host:port"; a missing or unreadable port gives the MongoDB default port.
	 */
	public static ConnectionHandle parse(String text)
	{
		String value = text.trim();
		int colon = value.lastIndexOf(':');
		// The last colon splits off the port only when it comes after the first character and
		// after any closing bracket. So [::1]:5 gives host [::1] and port 5, while [::1] keeps the
		// whole text as the host.
		if (colon > 0 && value.indexOf(']') < colon)
		{
			try
			{
				return new ConnectionHandle(value.substring(0, colon), Integer.parseInt(value.substring(colon + 1).trim()));
			}
			catch (NumberFormatException e)
			{
				// A port that is not a number, as in db:abc, is still cut off, which gives host db
				// on the default port.
				return new ConnectionHandle(value.substring(0, colon), DEFAULT_PORT);
			}
		}
		return new ConnectionHandle(value, DEFAULT_PORT);
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getName()
	{
		return toAddressString();
	}

	public String toAddressString()
	{
		return host + ":" + port;
	}

	public String getHostAndPort()
	{
		return toAddressString();
	}

	public String toShortString()
	{
		return toAddressString();
	}

	@Override
	public boolean equals(Object o)
	{
		// The classes must match exactly, so a subclass instance never equals a plain handle with
		// the same host and port.
		if (!(o instanceof ConnectionHandle) || o.getClass() != getClass())
			return false;
		ConnectionHandle other = (ConnectionHandle) o;
		return port == other.port && Objects.equals(host, other.host);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(host, port);
	}

	@Override
	public String toString()
	{
		return toAddressString();
	}
}
