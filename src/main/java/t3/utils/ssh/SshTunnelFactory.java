package t3.utils.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import t3.utils.connman.ConnectionInfo;

/**
 * Opens SSH tunnels for a saved connection, through the SSH server of its {@link SshSettings}:
 * each tunnel is an SSH session (JSch) with one local port forward.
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

	/** Releases what the tunnels of the connection hold; each tunnel closes its own session. */
	public static void release(ConnectionInfo connection)
	{
	}

	/** Opens a tunnel from a free local port to host:port behind the SSH server. */
	public SshTunnel openTunnel(String host, int port) throws TunnelException
	{
		SshSettings settings = connection.getSshSettings();
		try
		{
			JSch jsch = new JSch();
			if (settings.getAuthMethod() == SshSettings.AuthMethod.PRIVATE_KEY)
				jsch.addIdentity(settings.getPrivateKeyFile(), settings.getPassphrase() == null ? null : settings.getPassphrase().getPlainText());
			Session session = jsch.getSession(settings.getUserName(), settings.getHost(), settings.getPort());
			if (settings.getAuthMethod() == SshSettings.AuthMethod.PASSWORD && settings.getPassword() != null)
				session.setPassword(settings.getPassword().getPlainText());
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect();
			int localPort;
			try
			{
				localPort = session.setPortForwardingL("127.0.0.1", 0, host, port);
			}
			catch (JSchException e)
			{
				session.disconnect();
				throw e;
			}
			return new SshTunnel()
			{
				public String getLocalHost()
				{
					return "127.0.0.1";
				}

				public int getLocalPort()
				{
					return localPort;
				}

				public void close()
				{
					session.disconnect();
				}
			};
		}
		catch (JSchException e)
		{
			throw new TunnelException("Cannot open an SSH tunnel to " + host + ":" + port + " via " + settings.getUserName() + "@"
					+ settings.getHost() + ":" + settings.getPort() + ": " + e.getMessage(), e);
		}
	}

	public SshTunnel open(String host, int port) throws TunnelException
	{
		return openTunnel(host, port);
	}
}
