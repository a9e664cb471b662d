/*
 * Checks that a SQL connection saved through ConnectionRegistry survives a reload from its file,
 * with name, format, first host, password and custom properties intact. It also checks that an
 * edit and a removal are written back. Each check builds a fresh registry from the same file, so
 * what passes was read from disk rather than kept in memory.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import db.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;

/**
 * The SQL connection manager's store: a new connection with its custom options is saved, read
 * back at the next start, edited and deleted.
 */
class SqlConnectionRegistryTest {

    @Test
    void connectionsAreSavedEditedAndDeleted(@TempDir Path home) {
        // The store file is named by the registry's own constant and lives in the JUnit temporary
        // folder, so each run starts empty.
        Path file = home.resolve(ConnectionRegistry.FILE_NAME);
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setName("Shop");
        info.setSqlFormat(SqlFormat.POSTGRE);
        info.attachNode(new ConnectionHandle("127.0.0.1", 5432));
        info.setUserName("sqltest");
        info.setPassword(new Secret("sqltest"));
        info.setDatabase("sqltest");
        info.getCustomProperties().put("ApplicationName", "migration");
        new ConnectionRegistry(file).saveNode(info);

        ConnectionRegistry reloaded = new ConnectionRegistry(file);
        // The lookup uses the id the saved object carries, and the result is cast because the
        // registry returns a general connection type.
        SqlConnectionInfo read = (SqlConnectionInfo) reloaded.findConnection(info.getId());
        assertEquals("Shop", read.getName());
        assertEquals(SqlFormat.POSTGRE, read.getSqlFormat());
        assertEquals(5432, read.getFirstNode().getPort());
        // The password reads back as the same text it was saved with.
        assertEquals("sqltest", read.getPassword().asText());
        assertEquals("migration", read.getCustomProperties().get("ApplicationName"));

        read.setDatabase("other");
        reloaded.saveNode(read);
        // Saving the edited copy keeps its id, so the entry is replaced in the file rather than
        // added a second time.
        assertEquals("other", ((SqlConnectionInfo) new ConnectionRegistry(file).findConnection(info.getId())).getDatabase());

        reloaded.removeNode(read);
        // After removal, a registry reloaded from the file no longer finds the id.
        assertNull(new ConnectionRegistry(file).findConnection(info.getId()));
    }
}
