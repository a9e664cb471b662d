package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBList;
import com.mongodb.DB;
import com.mongodb.MongoClient;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoSecurityException;
import com.mongodb.client.MongoDatabase;
import com.mongodb.ServerAddress;

import t3.utils.connman.collections.CollectionCatalog;
import t3.utils.connman.collections.CollectionInfo;
import t3.utils.connman.collections.CollectionType;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.connman.server.DBReplicaMemberDescription;
import t3.utils.connman.server.DBShardedServerDescription;

/**
 * A live connection to a MongoDB server, opened from a saved {@link Connection2} on the driver's
 * legacy {@link MongoClient}. It answers the server version and lists databases, collections and
 * views.
 */
public class Connection3 implements ManagedConnection
{
	private static final String SYSTEM_PREFIX = "system.";

	private final Connection2 details;
	private final MongoClient client;
	private final Runnable onClose;
	private final int[] serverVersion;
	private volatile boolean closed;
	/** The collection names (views included) last read per database and system flag. */
	private final java.util.Map<String, List<String>> collectionNames = new java.util.concurrent.ConcurrentHashMap<>();

	/**
	 * Takes a copy of the saved connection, so later edits of it do not change this one. onClose
	 * runs once when this connection is closed, for example to close its SSH tunnel.
	 */
	Connection3(Connection2 details, MongoClient client, int[] serverVersion, Runnable onClose)
	{
		this.details = new Connection2(details);
		this.client = client;
		this.serverVersion = serverVersion;
		this.onClose = onClose;
	}

	/** True for the collections that MongoDB keeps for itself, named "system.*". */
	public static boolean isSystemCollection(String database, String collection)
	{
		return collection != null && collection.startsWith(SYSTEM_PREFIX);
	}

	/**
	 * True for the collections that are not listed among a database's own collections: system
	 * collections and the files and chunks collections of GridFS buckets.
	 */
	public static boolean isReservedCollection(String database, String collection)
	{
		return isSystemCollection(database, collection) || gridFsBucketOf(collection) != null;
	}

	/** The GridFS bucket that a "bucket.files" or "bucket.chunks" collection belongs to, else null. */
	public static String gridFsBucketOf(String collection)
	{
		if (collection == null)
			return null;
		for (String suffix : new String[] { ".files", ".chunks" })
			if (collection.endsWith(suffix) && collection.length() > suffix.length())
				return collection.substring(0, collection.length() - suffix.length());
		return null;
	}

	public UUID getId()
	{
		return details.getId();
	}

	public UUID getUuid()
	{
		return getId();
	}

	/** The saved connection this one was opened from. */
	public Connection2 getConnectionDetails()
	{
		return details;
	}

	public Connection2 getConnectionInfo()
	{
		return details;
	}

	public Connection2 getConfig()
	{
		return details;
	}

	public String getDisplayName()
	{
		return details.getDisplayName();
	}

	public String getDescription()
	{
		return details.getDisplayName(true);
	}

	public ColorSettings getColorSettings()
	{
		return new ColorSettings(details);
	}

	/** A mongodb:// URI for this connection, without the password. */
	public String getConnectionString()
	{
		StringBuilder sb = new StringBuilder("mongodb://");
		if (!details.getUserName().isEmpty())
			sb.append(details.getUserName()).append('@');
		for (int i = 0; i < details.getHosts().size(); i++)
			sb.append(i == 0 ? "" : ",").append(details.getHosts().get(i).toAddressString());
		sb.append('/');
		List<String> options = new ArrayList<>();
		if (details.isReplicaSet())
			options.add("replicaSet=" + details.getHostPrefix());
		if (!details.getAuthenticationDatabase().isEmpty())
			options.add("authSource=" + details.getAuthenticationDatabase());
		if (details.isSslEnabled())
			options.add("ssl=true");
		details.getCustomOptions().forEach((k, v) -> options.add(k + "=" + v));
		if (!options.isEmpty())
			sb.append('?').append(String.join("&", options));
		return sb.toString();
	}

	/** The user this connection authenticated as, or null without authentication. */
	public ConnectionCredential getCredential()
	{
		if (details.getAuthenticationMechanism() == Connection2.AuthenticationMechanism.NONE || details.getUserName().isEmpty())
			return null;
		return new ConnectionCredential(details.getUserName(), authenticationDatabase(), details.getAuthenticationMechanism());
	}

	public ConnectionCredential getUser()
	{
		return getCredential();
	}

	String authenticationDatabase()
	{
		switch (details.getAuthenticationMechanism())
		{
			case X509:
			case LDAP:
			case KERBEROS:
				return "$external";
			default:
				return details.getAuthenticationDatabase().isEmpty() ? "admin" : details.getAuthenticationDatabase();
		}
	}

	public MongoClient getMongoClient()
	{
		return client;
	}

	@SuppressWarnings("deprecation")
	public DB getDB(String name)
	{
		return client.getDB(name);
	}

	public MongoDatabase getDatabase(String name)
	{
		return client.getDatabase(name);
	}

	/** The address the connection was made to: the first server of the saved connection. */
	public ConnectionHandle getServerAddress()
	{
		return details.getHosts().get(0);
	}

	public String getHost()
	{
		return getServerAddress().toAddressString();
	}

	/**
	 * The server the driver talks to: the primary of a replica set, a mongos router, or the
	 * single server.
	 */
	public ConnectionHandle getServerDescription()
	{
		try
		{
			Document hello = client.getDatabase("admin").runCommand(new Document("isMaster", 1));
			if (hello.getString("setName") != null && hello.getString("primary") != null)
			{
				ConnectionHandle primary = ConnectionHandle.parse(hello.getString("primary"));
				return new DBReplicaMemberDescription(primary.getHost(), primary.getPort(), hello.getString("setName"));
			}
			ServerAddress address = client.getServerAddressList().get(0);
			if ("isdbgrid".equals(hello.getString("msg")))
				return new DBShardedServerDescription(address.getHost(), address.getPort());
			return new ConnectionHandle(address.getHost(), address.getPort());
		}
		catch (RuntimeException e)
		{
			Logger.debug(e, "isMaster failed");
			return getServerAddress();
		}
	}

	public String getServerName()
	{
		return getServerDescription().getHostAndPort();
	}

	/** The server version as major, minor and patch. */
	public int[] getServerVersion()
	{
		return serverVersion.clone();
	}

	private int compareVersion(int major, int minor, int patch)
	{
		int[] wanted = { major, minor, patch };
		for (int i = 0; i < 3; i++)
			if (serverVersion[i] != wanted[i])
				return Integer.compare(serverVersion[i], wanted[i]);
		return 0;
	}

	public boolean isVersionAtLeast(int major, int minor, int patch)
	{
		return compareVersion(major, minor, patch) >= 0;
	}

	public boolean isVersionAtLeast(int major, int minor)
	{
		return isVersionAtLeast(major, minor, 0);
	}

	public boolean isServerVersionAtLeast(int major, int minor)
	{
		return isVersionAtLeast(major, minor, 0);
	}

	public boolean isSupportedVersion(int major, int minor)
	{
		return isVersionAtLeast(major, minor, 0);
	}

	/** True when the server is newer than every release of major.minor. */
	public boolean isVersionAbove(int major, int minor)
	{
		return serverVersion[0] > major || serverVersion[0] == major && serverVersion[1] > minor;
	}

	public boolean isServerVersionAtMost(int major, int minor, int patch)
	{
		return compareVersion(major, minor, patch) <= 0;
	}

	/**
	 * Compares the feature compatibility version that the server reports; a server that does not
	 * report one is compared by its version.
	 */
	public boolean isCompatibilityVersionAtLeast(int major, int minor)
	{
		try
		{
			Document result = client.getDatabase("admin")
					.runCommand(new Document("getParameter", 1).append("featureCompatibilityVersion", 1));
			Object fcv = result.get("featureCompatibilityVersion");
			Object version = fcv instanceof Document ? ((Document) fcv).get("version") : fcv;
			if (version instanceof String)
			{
				String[] parts = ((String) version).split("\\.");
				int fcvMajor = Integer.parseInt(parts[0]);
				int fcvMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
				return fcvMajor > major || fcvMajor == major && fcvMinor >= minor;
			}
		}
		catch (RuntimeException e)
		{
			Logger.debug(e, "featureCompatibilityVersion not available");
		}
		return isVersionAtLeast(major, minor);
	}

	/**
	 * The names of the databases, sorted. A user who may not list databases gets the database
	 * they authenticated against.
	 */
	public List<String> getDatabaseNames()
	{
		List<String> names = new ArrayList<>();
		try
		{
			client.listDatabaseNames().into(names);
		}
		catch (MongoCommandException | MongoSecurityException e)
		{
			Logger.debug(e, "listDatabases not allowed");
			ConnectionCredential credential = getCredential();
			if (credential == null || credential.getDatabase().startsWith("$"))
				throw e;
			names.add(credential.getDatabase());
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * The collection names of a database, sorted; system collections and views only when asked
	 * for.
	 */
	public List<String> getCollectionNames(String database, boolean includeSystem, boolean includeViews)
	{
		List<String> names = new ArrayList<>();
		for (CollectionInfo info : CollectionCatalog.getInstance().listCollections(this, database))
		{
			if (!includeSystem && isSystemCollection(database, info.name))
				continue;
			if (!includeViews && info.type == CollectionType.VIEW)
				continue;
			names.add(info.name);
		}
		return names;
	}

	/**
	 * The collection names of a database that were read last (null when none were read yet); reads
	 * them again in the background and then calls done, with the error if the read failed.
	 */
	public List<String> loadCollectionNames(String database, boolean includeSystem, java.util.function.Consumer<Throwable> done)
	{
		new app.utils.NamedThread(() -> {
			Throwable error = null;
			try
			{
				collectionNames.put(database + "/" + includeSystem, getCollectionNames(database, includeSystem, true));
			}
			catch (RuntimeException e)
			{
				Logger.debug(e, "Could not list the collections of {}", database);
				error = e;
			}
			done.accept(error);
		}, "Collection names of " + database).start();
		return collectionNames.get(database + "/" + includeSystem);
	}

	/** The collection names of a database as read last, or read now when none were read yet. */
	public List<String> getCollectionNames(String database, boolean includeSystem)
	{
		return collectionNames.computeIfAbsent(database + "/" + includeSystem, key -> getCollectionNames(database, includeSystem, true));
	}

	/** The view with the given name in a database, or null when there is none. */
	public ViewDefinition findView(String database, String name)
	{
		for (CollectionInfo info : CollectionCatalog.getInstance().listCollections(this, database))
		{
			if (info.type == CollectionType.VIEW && info.name.equals(name))
			{
				ViewDefinition view = new ViewDefinition();
				view.name = info.name;
				view.viewOn = info.options.getString("viewOn");
				view.pipeline = new BasicDBList();
				Object pipeline = info.options.get("pipeline");
				if (pipeline instanceof List)
					for (Object stage : (List<?>) pipeline)
						view.pipeline.add(stage instanceof Document ? new com.mongodb.BasicDBObject((Document) stage) : stage);
				return view;
			}
		}
		return null;
	}

	/**
	 * The database to work in: the given one, or when it is empty and fallbackToAuthDatabase is
	 * set the database the user authenticated against, or when that is missing too and
	 * fallbackToFirst is set the first database of the server.
	 */
	public String resolveDatabase(String database, boolean fallbackToAuthDatabase, boolean fallbackToFirst)
	{
		if (database != null && !database.isEmpty())
			return database;
		ConnectionCredential credential = getCredential();
		if (fallbackToAuthDatabase && credential != null && !credential.getDatabase().startsWith("$"))
			return credential.getDatabase();
		if (fallbackToFirst)
		{
			List<String> names = getDatabaseNames();
			if (!names.isEmpty())
				return names.get(0);
		}
		return "test";
	}

	public boolean isConnected()
	{
		return !closed;
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public synchronized void close()
	{
		if (closed)
			return;
		closed = true;
		try
		{
			client.close();
		}
		finally
		{
			if (onClose != null)
				onClose.run();
		}
	}

	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
