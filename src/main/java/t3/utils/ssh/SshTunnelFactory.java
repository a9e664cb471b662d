package t3.utils.ssh;

import t3.utils.connman.ConnectionInfo;

/**
 * Opens SSH tunnels for a saved connection, through the SSH server of its {@link SshSettings}.
 * The build holds no SSH client library, so opening a tunnel fails with a
 * {@link TunnelException} that says so.
 */
public class SshTunnelFactory
{
	private final ConnectionInfo connection;

	private SshTunnelFactory(ConnectionInfo connection)
	{
		this.connection = connection;
	}

	public static SshTunnelFactory forConnection(ConnectionInfo connection)
	{
		return new SshTunnelFactory(connection);
	}

	public static SshTunnelFactory forConfig(ConnectionInfo connection)
	{
		return new SshTunnelFactory(connection);
	}

	/** Releases what the tunnels of the connection hold; there is nothing to release. */
	public static void release(ConnectionInfo connection)
	{
	}

	/** Opens a tunnel from a free local port to host:port behind the SSH server. */
	public SshTunnel openTunnel(String host, int port) throws TunnelException
	{
		SshSettings settings = connection.getSshSettings();
		String via = settings == null ? "" : " via " + settings.getUserName() + "@" + settings.getHost() + ":" + settings.getPort();
		throw new TunnelException("Cannot open an SSH tunnel to " + host + ":" + port + via
				+ ": this build of the program has no SSH client library");
	}

	public SshTunnel open(String host, int port) throws TunnelException
	{
		return openTunnel(host, port);
	}
}
