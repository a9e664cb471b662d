/*
 * Creates a table with a composite primary key in a local MariaDB database, builds its default
 * mapping into an ImportUnit, and passes the unit through SqlMigrationJob.toMap and fromMap before
 * using it. The restored unit drives a SchemaReader, which opens its own connection from the
 * connection info, and an SqlExporter, which writes into an in-memory MongoDB server on a free
 * local port. The test is skipped when building the MariaDB connection throws a
 * ConnectionException.
 */
package t3.utils.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.util.Arrays;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import db.sqlnosql.SqlFormat;
import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.bson.export.task.SqlExporter;
import t3.utils.collectionexport.DocumentExporterToCollection;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.SqlConnectionSource;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;

/**
 * A migration unit run as the migration job runs it (skipped when MariaDB is not reachable): the
 * default mapping of a table read through the unit's own connection and written into a MongoDB
 * collection, and the unit surviving the job's saved form.
 */
class SqlToMongoMigrationTest {

    @Test
    void tableBecomesCollection() throws Exception {
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setSqlFormat(SqlFormat.MYSQL);
        info.attachNode(new ConnectionHandle("127.0.0.1", 3306));
        info.setUserName("sqltest");
        info.setPassword(new Secret("sqltest"));
        info.setDatabase("sqltest");
        // The unit is created outside the try block so that its target can be set after the setup
        // connection has closed.
        ImportUnit unit = new ImportUnit();
        // This connection only prepares the table and the mapping; the reader connects again later
        // through SqlConnectionSource.
        try (JdbcDatabase db = info.buildConnection()) {
            for (String sql : Arrays.asList("DROP TABLE IF EXISTS sm_books",
                    "CREATE TABLE sm_books (isbn VARCHAR(13), part INT, title VARCHAR(40), PRIMARY KEY (isbn, part))",
                    "INSERT INTO sm_books VALUES ('111', 1, 'Dune'), ('111', 2, 'Dune II'), ('222', 1, 'Emma')")) {
                db.executeUpdate(() -> sql);
            }
            unit.setImportConfiguration(new SchemaDocumentMapper(new MetadataCache(db))
                    .buildTable(new TableIdentifier("sqltest", null, "sm_books")));
        } catch (t3.utils.connman.ConnectionException e) {
            // Only a ConnectionException marks the test as skipped; any other exception still
            // fails it.
            assumeTrue(false, "MariaDB is not reachable: " + e.getMessage());
        }
        unit.setTargetDatabase("library");
        unit.setTargetCollection("books");
        SqlMigrationJob job = new SqlMigrationJob();
        job.addUnit(unit);
        // Everything below reads from the restored unit, so a setting lost in the saved form shows
        // up as a wrong export.
        ImportUnit saved = SqlMigrationJob.fromMap(job.toMap()).getUnits().get(0);

        MongoServer server = new MongoServer(new MemoryBackend());
        // Port 0 lets the system pick a free port, which getLocalAddress then reports to the
        // client.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 target = new Connection2();
        target.addNode(new ConnectionHandle("127.0.0.1", address.getPort()));
        Connection3 mongo = target.getConnection();
        try {
            // A row limit of -1 reads the whole table.
            SchemaReader reader = new SchemaReader(new SqlConnectionSource(info), saved.getImportConfiguration(),
                    saved.getRowToDocumentOptions(), -1, -1);
            SqlExporter exporter = new SqlExporter(reader, new DocumentExporterToCollection(mongo,
                    saved.getTargetDatabase(), saved.getTargetCollection(), saved.getInsertionMode()));
            // The result of run must equal the three inserted rows; the status callback does
            // nothing.
            assertEquals(3, exporter.run(status -> { }));

            // a composite primary key becomes an _id sub-document
            Document dune2 = mongo.getDatabase("library").getCollection("books")
                    .find(new Document("_id", new Document("isbn", "111").append("part", 2))).first();
            // The lookup matches an _id sub-document holding isbn and then part, the key columns
            // in their declared order.
            assertEquals("Dune II", dune2.get("title"));
            // The books collection holds exactly one document per row, and no others.
            assertEquals(3, mongo.getDatabase("library").getCollection("books").countDocuments());
        } finally {
            // The client is closed before the server shuts down.
            mongo.close();
            server.shutdownNow();
        }
    }
}
