/*
 * Starts an in-memory MongoDB server once for the class, stores two order documents in
 * shop.mo_orders and infers one SchemaMapping from them, which every test shares through the
 * static ExportUnit. The mapping test and the value and literal checks need no SQL server. The
 * PostgreSQL and MariaDB tests connect on their default local ports through connect, which turns
 * any connection failure into a skipped test. Each export reads from MongoDB through the unit's
 * mapping and writes either into a JDBC database or into a script file; the tests read the tables
 * back through the JdbcDatabase query builder.
 */
package t3.utils.sqlexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import db.sqlnosql.SqlFormat;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.data.Record;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.sqlnosql.jdbc.ResultRowIterator;
import t3.sqlnosql.tosql.SqlType;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.sqlexport.mongomappings.TableMapping;

/**
 * A collection migrated to SQL: the mapping found from its documents (a root table, embedded
 * fields flattened, a table for an array), written to PostgreSQL with the values as parameters and
 * to a MariaDB script file that the server then runs (each skipped when its server is not
 * reachable), and the row limit of an unlicensed run.
 */
class MongoToSqlMigrationTest {

    static MongoServer server;
    static Connection3 mongo;
    static ExportUnit unit;

    @BeforeAll
    static void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        // Port 0 binds any free port; getLocalAddress gives the one taken, which the saved
        // connection node then uses.
        server.bind("127.0.0.1", 0);
        InetSocketAddress address = server.getLocalAddress();
        Connection2 saved = new Connection2();
        saved.setName("Local");
        saved.addNode(new ConnectionHandle("127.0.0.1", address.getPort()));
        mongo = saved.getConnection();
        // The first document has an embedded price, a tags array and a date; the second lacks
        // price and date and has an empty tags array. So the inferred columns must allow missing
        // values, and only the first document gives the tags table rows.
        mongo.getDatabase("shop").getCollection("mo_orders").insertMany(Arrays.asList(
                new Document("_id", 1).append("item", "O'Brien's pen").append("price", new Document("amount", 2.5))
                        .append("tags", Arrays.asList("red", "new")).append("at", new Date(981173106000L)),
                new Document("_id", 2).append("item", "cup").append("tags", new ArrayList<>())));
        unit = new ExportUnit("shop", "mo_orders");
        // The mapping is inferred from every document through the legacy DB API, so a field found
        // in either document becomes a column.
        unit.setSchemaMapping(SchemaMapping.infer("mo_orders",
                mongo.getDB("shop").getCollection("mo_orders").find().toArray()));
    }

    @AfterAll
    static void stop() {
        mongo.close();
        server.shutdownNow();
    }

    private static JdbcDatabase connect(SqlFormat format, int port) {
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setSqlFormat(format);
        info.attachNode(new ConnectionHandle("127.0.0.1", port));
        info.setUserName("sqltest");
        info.setPassword(new Secret("sqltest"));
        info.setDatabase("sqltest");
        try {
            return info.buildConnection();
        } catch (Exception e) {
            // assumeTrue(false) throws to mark the test skipped, so the return after it is never
            // reached.
            assumeTrue(false, format + " is not reachable: " + e.getMessage());
            return null;
        }
    }

    @Test
    void mappingFollowsTheDocuments() {
        SchemaMapping mapping = unit.getSchemaMapping();
        // The array field gets its own table, named after the root table and the field and listed
        // after the root.
        assertEquals(Arrays.asList("mo_orders", "mo_orders_tags"),
                Arrays.asList(mapping.getMappingTree().getTables().get(0).getName(), mapping.getMappingTree().getTables().get(1).getName()));
        List<String> columns = new ArrayList<>();
        mapping.getRootTable().getColumns().forEach(c -> columns.add(c.getName() + ":" + c.getType()));
        // The embedded amount is flattened to price_amount, and the tags array is not a column of
        // the root table.
        assertEquals(Arrays.asList("_id:INT32", "item:TEXT", "price_amount:DOUBLE", "at:TIMESTAMP"), columns);
        // The third column of the tags table is typed TEXT, matching the strings held in tags.
        assertEquals(SqlType.TEXT, mapping.getMappingTree().getTables().get(1).getColumns().get(2).getType());
    }

    @Test
    void valuesBecomeColumnTypesAndDialectLiterals() {
        // mixed types of a field widen to one column type
        assertEquals(SqlType.INT64, SchemaMapping.infer("t", Arrays.asList(new com.mongodb.BasicDBObject("n", 1),
                new com.mongodb.BasicDBObject("n", 2L))).getRootTable().getColumns().get(0).getType());
        assertEquals(SqlType.TEXT, SchemaMapping.infer("t", Arrays.asList(new com.mongodb.BasicDBObject("n", 1),
                new com.mongodb.BasicDBObject("n", "x"))).getRootTable().getColumns().get(0).getType());
        // arrays at "a.b" and "a_b" get tables of different names
        List<TableMapping> tables = SchemaMapping.infer("t", Arrays.asList(new com.mongodb.BasicDBObject("a", new com.mongodb.BasicDBObject("b", Arrays.asList(1)))
                .append("a_b", Arrays.asList(2)))).getMappingTree().getTables();
        // Both array fields would flatten to the name a_b, so three distinct names, compared
        // case-insensitively, show the two array tables are kept apart from each other and from
        // the root.
        assertEquals(3, tables.stream().map(table -> table.getName().toLowerCase()).distinct().count());

        // For BOOL, a non-zero number becomes true. A Decimal128 converts to a long, text that
        // does not parse as the column type becomes null, and a document becomes its JSON text.
        assertEquals(true, SqlExportUnit.toColumnValue(SqlType.BOOL, 3));
        assertEquals(12L, SqlExportUnit.toColumnValue(SqlType.INT64, new org.bson.types.Decimal128(12)));
        assertEquals(null, SqlExportUnit.toColumnValue(SqlType.INT32, "twelve"));
        assertEquals(null, SqlExportUnit.toColumnValue(SqlType.TIMESTAMP, "2020-01-01"));
        assertEquals("{\"a\": 1}", SqlExportUnit.toColumnValue(SqlType.TEXT, new com.mongodb.BasicDBObject("a", 1)));

        byte[] bytes = {1, (byte) 0xAB};
        // Each dialect writes the bytes 0x01 and 0xAB as the hex digits 01AB, in its own binary
        // literal form.
        assertEquals("'\\x01AB'", SqlExportUnit.toLiteral(SqlFormat.POSTGRE, SqlType.BYTES, bytes));
        assertEquals("0x01AB", SqlExportUnit.toLiteral(SqlFormat.MSSQL, SqlType.BYTES, bytes));
        assertEquals("HEXTORAW('01AB')", SqlExportUnit.toLiteral(SqlFormat.ORACLE, SqlType.BYTES, bytes));
        assertEquals("1", SqlExportUnit.toLiteral(SqlFormat.MSSQL, SqlType.BOOL, true));
        assertEquals("FALSE", SqlExportUnit.toLiteral(SqlFormat.POSTGRE, SqlType.BOOL, false));
        // MySQL doubles both the backslash and the quote, so the Java text a\b'c is written as
        // 'a\\b''c'.
        assertEquals("'a\\\\b''c'", SqlExportUnit.toLiteral(SqlFormat.MYSQL, SqlType.TEXT, "a\\b'c"));
        // SQL Server text literals take the N prefix.
        assertEquals("N'x'", SqlExportUnit.toLiteral(SqlFormat.MSSQL, SqlType.TEXT, "x"));
    }

    @Test
    void collectionToPostgreSqlServer() throws Exception {
        try (JdbcDatabase db = connect(SqlFormat.POSTGRE, 5432)) {
            // The array table is dropped before the root table, so the export recreates both.
            db.executeUpdate(() -> "DROP TABLE IF EXISTS mo_orders_tags");
            db.executeUpdate(() -> "DROP TABLE IF EXISTS mo_orders");
            // Passes -1 as the limit, where the script file test passes 1 to write only the first
            // document.
            SqlExportUnit.exportToServer(mongo, unit, db, -1);
            List<String> rows = new ArrayList<>();
            try (ResultRowIterator it = db.query(db.createStatementBuilder().buildSelect("mo_orders",
                    new ArrayList<>(), Arrays.asList("_id", "item", "price_amount", "at"), -1), new ArrayList<>())) {
                while (it.hasNext()) {
                    Record r = it.nextRow();
                    rows.add(r.getCell("_id").getAsInteger() + "|" + r.getCell("item").getValue() + "|" + r.getCell("price_amount").getValue());
                }
            }
            // Rows are sorted because the select sets no order; the second document has no price,
            // so its column reads null.
            rows.sort(null);
            assertEquals(Arrays.asList("1|O'Brien's pen|2.5", "2|cup|null"), rows);
            int tags = 0;
            try (ResultRowIterator it = db.query(db.createStatementBuilder().buildSelect("mo_orders_tags",
                    new ArrayList<>(), new ArrayList<>(), -1), new ArrayList<>())) {
                while (it.hasNext()) {
                    it.nextRow();
                    tags++;
                }
            }
            // There are two rows, both from the first document's tags; the empty array of the
            // second adds none.
            assertEquals(2, tags);
        }
    }

    @Test
    void collectionToScriptFileThatMariaDbRuns(@TempDir Path dir) throws Exception {
        File file = dir.resolve(unit.getTargetFile()).toFile();
        // an unlicensed run writes only the first documents
        SqlExportUnit.exportToFile(mongo, unit, file, SqlFormat.MYSQL, 1);
        String script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(script.startsWith("CREATE TABLE `mo_orders` (`_id` INT, `item` LONGTEXT, `price_amount` DOUBLE, `at` DATETIME(3));"), script);
        // The single quotes in the item are doubled in the MySQL literal.
        assertTrue(script.contains("VALUES (1, 'O''Brien''s pen', 2.5, '2001-02-03 04:05:06.000');"), script);
        // Splitting on the insert prefix with limit -1 gives one more piece than there are
        // occurrences, so exactly one row insert into the root table was written.
        assertEquals(1, script.split("INSERT INTO `mo_orders` ", -1).length - 1);

        try (JdbcDatabase db = connect(SqlFormat.MYSQL, 3306)) {
            db.executeUpdate(() -> "DROP TABLE IF EXISTS mo_orders_tags");
            db.executeUpdate(() -> "DROP TABLE IF EXISTS mo_orders");
            // Runs the script one statement at a time by splitting on a semicolon at a line end,
            // skipping blank pieces such as the text after the last statement.
            for (String statement : script.split(";\n")) {
                if (!statement.trim().isEmpty()) {
                    db.executeUpdate(() -> statement);
                }
            }
            try (ResultRowIterator it = db.query(db.createStatementBuilder().buildSelect("mo_orders_tags",
                    Arrays.asList("array_index"), Arrays.asList("value"), -1), Arrays.asList(new t3.sqlnosql.tosql.SqlParameter(SqlType.INT32, 1)))) {
                assertEquals("new", it.nextRow().getCell("value").getValue());
            }
        }
    }
}
