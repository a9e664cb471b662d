/*
 * Turns a saved MongoDB connection into a live client. connect gathers one server address per
 * host, using the local end of a newly opened SSH tunnel instead when tunnelling is on. It then
 * builds the options and credential, creates the client and checks it with a ping and a buildInfo
 * read, reporting each step to the listener. On success the client, the server version and a
 * closer for the tunnels go into the returned Connection3. On any failure, the client and the
 * tunnels opened so far are closed, the listener is told and a ConnectionException is thrown.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bson.Document;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import t3.utils.connman.model.ConnectionHandle;
import t3.utils.ssh.SshTunnel;
import t3.utils.ssh.SshTunnelFactory;
import t3.utils.ssl.SslContextFactory;

/**
 * Opens a {@link Connection3} from a saved {@link Connection2}: builds the driver's client with
 * the servers, credential, TLS and options of the connection, through SSH tunnels when the
 * connection asks for them, and checks that the server answers.
 */
public class ConnectionOpener
{
	/**
	 * Both values are in milliseconds; custom options saved with the connection may override them
	 * in buildOptions.
	 */
	static final int SERVER_SELECTION_TIMEOUT_MS = 15000;
	static final int CONNECT_TIMEOUT_MS = 10000;

	public Connection3 connect(Connection2 connection) throws ConnectionException
	{
		return connect(connection, new NullListener());
	}

	/** Opens the connection, telling the listener each step; a failure is told and thrown. */
	public Connection3 connect(Connection2 connection, Listener2 listener) throws ConnectionException
	{
		// A null listener is replaced by one that ignores everything, so later calls need no null
		// checks.
		Listener2 progress = listener == null ? new NullListener() : listener;
		List<SshTunnel> tunnels = new ArrayList<>();
		MongoClient client = null;
		try
		{
			progress.begin("Connecting to " + connection.getDisplayName());
			if (connection.getHosts().isEmpty())
				throw new ConnectionException("The connection names no server");
			List<ServerAddress> addresses = new ArrayList<>();
			for (ConnectionHandle host : connection.getHosts())
			{
				if (connection.isSshTunnelEnabled())
				{
					progress.progress("Opening SSH tunnel to " + host.toAddressString());
					// Each host gets its own tunnel, and the driver is given the tunnel's local
					// address instead of the remote one.
					SshTunnel tunnel = SshTunnelFactory.forConnection(connection).openTunnel(host.getHost(), host.getPort());
					tunnels.add(tunnel);
					addresses.add(new ServerAddress(tunnel.getLocalHost(), tunnel.getLocalPort()));
				}
				else
					addresses.add(new ServerAddress(host.getHost(), host.getPort()));
			}
			MongoClientOptions options = buildOptions(connection);
			MongoCredential credential = buildCredential(connection);
			progress.progress("Connecting to " + addresses.stream().map(ServerAddress::toString).collect(Collectors.joining(",")));
			// A single address without a replica set goes to the single-server constructor.
			// Otherwise the list constructors are used, so even one replica-set address is passed
			// as a list.
			if (addresses.size() == 1 && !connection.isReplicaSet())
				client = credential == null ? new MongoClient(addresses.get(0), options)
						: new MongoClient(addresses.get(0), credential, options);
			else
				client = credential == null ? new MongoClient(addresses, options) : new MongoClient(addresses, credential, options);

			// The ping goes to the database the credential authenticates against, or to admin when
			// there is no credential, so a bad login fails here rather than on first use.
			String checkDatabase = credential == null ? "admin" : credential.getSource();
			client.getDatabase(checkDatabase).runCommand(new Document("ping", 1));
			int[] version = readVersion(client.getDatabase("admin").runCommand(new Document("buildInfo", 1)));
			progress.end();
			progress.success("Connected");
			// The closer shares the tunnels list, and closeTunnels clears it, so a second close
			// does nothing.
			return new Connection3(connection, client, version, () -> closeTunnels(tunnels));
		}
		catch (Exception e)
		{
			// The client is closed first because it talks through the tunnels' local ports.
			if (client != null)
				client.close();
			closeTunnels(tunnels);
			// A ConnectionException passes through unchanged; any other exception is wrapped with
			// the connection's name and the cause's message.
			ConnectionException failure = e instanceof ConnectionException ? (ConnectionException) e
					: new ConnectionException("Could not connect to " + connection.getDisplayName() + ": " + e.getMessage(), e);
			progress.failure(failure);
			throw failure;
		}
	}

	private static void closeTunnels(List<SshTunnel> tunnels)
	{
		// A tunnel that fails to close is only logged, so the remaining tunnels are still closed.
		for (SshTunnel tunnel : tunnels)
		{
			try
			{
				tunnel.close();
			}
			catch (Exception e)
			{
				org.pmw.tinylog.Logger.debug(e);
			}
		}
		tunnels.clear();
	}

	/** Reads major, minor and patch from a buildInfo answer. */
	static int[] readVersion(Document buildInfo)
	{
		// Parts that are not found stay 0.
		int[] version = new int[3];
		Object array = buildInfo.get("versionArray");
		// Example: versionArray [4, 2, 8, 0] gives {4, 2, 8}; the fourth element is ignored.
		if (array instanceof List)
		{
			List<?> parts = (List<?>) array;
			for (int i = 0; i < 3 && i < parts.size(); i++)
				version[i] = ((Number) parts.get(i)).intValue();
			return version;
		}
		// Without versionArray, the version string is split at dots and dashes. "4.2.8-rc1" gives
		// {4, 2, 8} and "3.6" gives {3, 6, 0}. A missing field becomes "null", which parses to
		// nothing and leaves {0, 0, 0}.
		String[] parts = String.valueOf(buildInfo.get("version")).split("[.-]");
		for (int i = 0; i < 3 && i < parts.length; i++)
		{
			try
			{
				version[i] = Integer.parseInt(parts[i]);
			}
			catch (NumberFormatException e)
			{
				// Stops at the first part that is not a number, keeping the parts read before it.
				break;
			}
		}
		return version;
	}

	static MongoClientOptions buildOptions(Connection2 connection) throws ConnectionException
	{
		MongoClientOptions.Builder builder = MongoClientOptions.builder()
				.serverSelectionTimeout(SERVER_SELECTION_TIMEOUT_MS)
				.connectTimeout(CONNECT_TIMEOUT_MS);
		if (connection.isReplicaSet())
			builder.requiredReplicaSetName(connection.getHostPrefix());
		if (connection.isSslEnabled())
		{
			builder.sslEnabled(true)
					.sslInvalidHostNameAllowed(connection.isSslInvalidHostNameAllowed())
					.sslContext(SslContextFactory.create(connection));
		}
		Map<String, String> custom = connection.getCustomOptions();
		if (custom.isEmpty())
			return builder.build();
		// Example: {maxPoolSize=50, w=majority} becomes "maxPoolSize=50&w=majority", in the map's
		// iteration order.
		String query = custom.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
		try
		{
			// The URI is parsed with the builder as its starting options, so options in the query
			// override the timeouts and TLS settings above. Only the options are read back from
			// it, not the host.
			return new MongoClientURI("mongodb://localhost/?" + query, builder).getOptions();
		}
		catch (IllegalArgumentException e)
		{
			throw new ConnectionException("Invalid connection option: " + e.getMessage(), e);
		}
	}

	static MongoCredential buildCredential(Connection2 connection)
	{
		String user = connection.getUserName();
		// Without a saved password, an empty array is passed.
		char[] password = connection.hasPassword() ? connection.getPassword().getPlainText().toCharArray() : new char[0];
		// An empty authentication database falls back to admin. X.509 and Kerberos don't use it,
		// and LDAP always authenticates against $external.
		String database = connection.getAuthenticationDatabase().isEmpty() ? "admin" : connection.getAuthenticationDatabase();
		switch (connection.getAuthenticationMechanism())
		{
			case SHA1:
				return MongoCredential.createScramSha1Credential(user, database, password);
			case SHA256:
				return MongoCredential.createScramSha256Credential(user, database, password);
			case X509:
				return MongoCredential.createMongoX509Credential(user.isEmpty() ? null : user);
			case LDAP:
				return MongoCredential.createPlainCredential(user, "$external", password);
			case KERBEROS:
				return MongoCredential.createGSSAPICredential(user);
			default:
				// Any other mechanism gives no credential, so connect creates the client without
				// one and pings admin.
				return null;
		}
	}
}
