/*
 * Saves a Connection2 through a ConnectionManager2 backed by a ConnectionStore file and loads it
 * with a second manager on the same file, as the next start of the application would. The test
 * covers hosts, replica set prefix, authentication, password, TLS settings and custom options. It
 * then removes the connection and checks that a third manager no longer finds it. A listener on
 * the first manager records the events that saving fires.
 */
package t3.utils.connman.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.Connection2;
import t3.utils.connman.Connection2.AuthenticationMechanism;
import t3.utils.connman.Connection2.CaCertificateSource;
import t3.utils.connman.ConnectionEvent;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;

class ConnectionStoreTest
{
	@TempDir
	Path dir;

	@Test
	void savedConnectionIsLoadedByTheNextStart()
	{
		Path file = dir.resolve("connections.xml");
		Connection2 saved = new Connection2();
		saved.setName("Cluster");
		// The two hosts and the prefix rs0 make up the description checked below: prefix, a slash,
		// then host:port pairs joined by commas in the order given, "rs0/db1:27018,db2:27019".
		saved.setNodes(Arrays.asList(new ConnectionHandle("db1", 27018), new ConnectionHandle("db2", 27019)));
		saved.setHostPrefix("rs0");
		saved.setAuthenticationMechanism(AuthenticationMechanism.SHA256);
		saved.setUserName("app");
		saved.setPassword(new Secret("s3cret"));
		saved.setAuthenticationDatabase("admin");
		saved.setSslEnabled(true);
		saved.setCaCertificateSource(CaCertificateSource.FROM_FILE);
		saved.setCaFile("/etc/ca.pem");
		saved.getCustomOptions().put("readPreference", "secondary");

		ConnectionManager2 manager = new ConnectionManager2(new ConnectionStore(file));
		List<ConnectionEvent> events = new ArrayList<>();
		// The first event recorded for a new connection is ADDED.
		manager.addListener(events::add);
		manager.save(saved);

		// The second manager shares no memory with the first, so everything it returns was read
		// back from the file.
		ConnectionManager2 nextStart = new ConnectionManager2(new ConnectionStore(file));
		Connection2 loaded = nextStart.getConnection(saved.getId().toString());
		assertEquals("Cluster", loaded.getName());
		assertEquals("rs0/db1:27018,db2:27019", loaded.getDescription());
		assertEquals(AuthenticationMechanism.SHA256, loaded.getAuthenticationMechanism());
		// The password comes back as the same plain text that was saved.
		assertEquals("s3cret", loaded.getPassword().getPlainText());
		assertTrue(loaded.isSslEnabled());
		assertEquals(CaCertificateSource.FROM_FILE, loaded.getCaCertificateSource());
		assertEquals("secondary", loaded.getCustomOptions().get("readPreference"));
		assertEquals(ConnectionEvent.Type.ADDED, events.get(0).getType());

		nextStart.remove(saved.getId());
		// Removing through nextStart writes the file, which a fresh manager then reads without the
		// entry.
		assertNull(new ConnectionManager2(new ConnectionStore(file)).getConnection(saved.getId()));
	}
}
