/*
 * Starts one in-memory MongoDB server for the class, opens a connection to it and seeds the shop
 * database with an orders collection and two collections with GridFS names. The tests then check
 * what that connection reports: database and collection names, the naming rules for system and
 * reserved collections, server version comparisons, failure on an unreachable host, and the TLS
 * options built for a saved connection. The server and connection are static and shared by every
 * test; start opens them and stop closes them.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoDatabase;

class Connection3Test
{
	static MongoTestServer server;
	static Connection3 connection;

	@BeforeAll
	static void start() throws ConnectionException
	{
		server = new MongoTestServer();
		// The saved connection from the test server is opened here, and its Connection3 serves
		// every test of the class.
		connection = server.connection("Local").getConnection();
		MongoDatabase shop = connection.getDatabase("shop");
		shop.getCollection("orders").insertOne(new Document("item", "pen"));
		// Adding fs.files and fs.chunks puts a GridFS bucket beside orders, so the listing below
		// holds three names.
		shop.getCollection("fs.files").insertOne(new Document("filename", "a.txt"));
		shop.getCollection("fs.chunks").insertOne(new Document("n", 0));
	}

	@AfterAll
	static void stop()
	{
		// The connection is closed before the server it talks to is shut down.
		connection.close();
		server.close();
	}

	@Test
	void listsDatabasesAndCollections()
	{
		assertTrue(connection.getDatabaseNames().contains("shop"));
		// The names come back sorted: fs.chunks, fs.files, orders.
		assertEquals(Arrays.asList("fs.chunks", "fs.files", "orders"), connection.getCollectionNames("shop", false, false));
		// A plain collection is not a view, so findView gives null.
		assertNull(connection.findView("shop", "orders"));
	}

	/** The in-memory server lists no views or system collections, so their names are checked here. */
	@Test
	void tellsSystemCollectionsAndBucketsApart()
	{
		// These are pure name checks: system.js counts as a system collection, fs.files as
		// reserved, and the bucket of fs.chunks is its prefix fs.
		assertTrue(Connection3.isSystemCollection("shop", "system.js"));
		assertTrue(Connection3.isReservedCollection("shop", "fs.files"));
		assertEquals("fs", Connection3.gridFsBucketOf("fs.chunks"));
		assertFalse(Connection3.isReservedCollection("shop", "orders"));
	}

	@Test
	void comparesTheServerVersion()
	{
		// The version is read as three numbers, major, minor and patch. For a server at, say,
		// 3.6.0, the check at 3.6.0 passes and the one at 3.6.1 fails. isVersionAbove(3, 6) is
		// false for an equal version, while isVersionAbove(2, 99) is true because the major number
		// is higher.
		int[] v = connection.getServerVersion();
		assertTrue(v[0] > 0);
		assertTrue(connection.isVersionAtLeast(v[0], v[1], v[2]));
		assertFalse(connection.isVersionAtLeast(v[0], v[1], v[2] + 1));
		assertTrue(connection.isServerVersionAtMost(v[0], v[1], v[2]));
		assertFalse(connection.isVersionAbove(v[0], v[1]));
		assertTrue(connection.isVersionAbove(v[0] - 1, 99));
	}

	@Test
	void failedConnectionIsToldAndThrown()
	{
		Connection2 unreachable = server.connection("Nowhere");
		unreachable.getHosts().set(0, new t3.utils.connman.model.ConnectionHandle("127.0.0.1", 1));
		unreachable.getCustomOptions().put("serverSelectionTimeoutMS", "300");
		// A one-element array lets the anonymous listener record the exception it is handed.
		ConnectionException[] told = new ConnectionException[1];
		NullListener listener = new NullListener()
		{
			@Override
			public void failure(ConnectionException exception)
			{
				told[0] = exception;
			}
		};
		ConnectionException thrown = assertThrows(ConnectionException.class,
				() -> new ConnectionOpener().connect(unreachable, listener));
		assertNotNull(told[0]);
		// The listener gets the same exception that connect throws, not a copy.
		assertEquals(thrown, told[0]);
	}

	/**
	 * TLS with the certificates of the operating system: the OS bundle is what the server is
	 * checked against and what tools get as their CA file; the plain stand-in then refuses.
	 */
	@Test
	void tlsTakesTheCertificatesOfTheOperatingSystem() throws Exception
	{
		Connection2 tls = server.connection("TLS");
		tls.setSslEnabled(true);
		tls.setCaCertificateSource(Connection2.CaCertificateSource.FROM_OS);
		// Asking for the OS as the CA source still turns SSL on and gives the driver options an
		// SSL context.
		com.mongodb.MongoClientOptions options = ConnectionOpener.buildOptions(tls);
		assertTrue(options.isSslEnabled());
		assertNotNull(options.getSslContext());

		java.security.cert.CertificateFactory x509 = java.security.cert.CertificateFactory.getInstance("X.509");
		// The certificates in the extracted file are compared with the system bundle at its fixed
		// path; containsAll demands that every certificate in the bundle is there.
		try (java.io.InputStream os = java.nio.file.Files.newInputStream(java.nio.file.Paths.get("/etc/ssl/certs/ca-certificates.crt"));
				java.io.InputStream extracted = java.nio.file.Files.newInputStream(java.nio.file.Paths.get(tls.extractOsCertificate())))
		{
			assertTrue(x509.generateCertificates(extracted).containsAll(x509.generateCertificates(os)));
		}
		// The in-memory server accepts no TLS, so connecting with these options throws.
		assertThrows(ConnectionException.class, () -> new ConnectionOpener().connect(tls));
	}
}
