/*
 * Runs one parameterized test per Server constant against a local MariaDB or PostgreSQL database.
 * connect builds a JdbcDatabase from SqlConnectionInfo and turns a connection failure into a
 * skipped run. The test then recreates two tables linked by a foreign key and checks the default
 * mapping of the customers table and the key the metadata cache reports. It also queries rows
 * through StatementBuilder with bound parameters and round-trips the mapping through toMap and
 * JobSource.fromMap.
 */
package t3.utils.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import db.sqlnosql.SqlFormat;
import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.data.Record;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.sqlnosql.jdbc.ResultRowIterator;
import t3.sqlnosql.statement.StatementBuilder;
import t3.sqlnosql.tosql.SqlParameter;
import t3.sqlnosql.tosql.SqlType;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.mapping.ColumnValue;
import t3.utils.mapping.ObjectNode;
import t3.utils.security.Secret;

/**
 * Against the MariaDB and PostgreSQL servers of the test machine (user, password and database
 * "sqltest"; skipped when a server is not reachable): a connection opened as the program opens it,
 * a small schema with a foreign key, the default mapping of a table and a child query whose values
 * are parameters.
 */
class SqlServerMigrationTest {

    /**
     * Each constant pairs a server with the SQL format and port it is reached on at 127.0.0.1.
     */
    enum Server {
        MARIADB(SqlFormat.MYSQL, 3306), POSTGRESQL(SqlFormat.POSTGRE, 5432);

        final SqlFormat format;
        final int port;

        Server(SqlFormat format, int port) {
            this.format = format;
            this.port = port;
        }
    }

    private static JdbcDatabase connect(Server server) {
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setName("test " + server);
        info.setSqlFormat(server.format);
        info.attachNode(new ConnectionHandle("127.0.0.1", server.port));
        info.setUserName("sqltest");
        info.setPassword(new Secret("sqltest"));
        info.setDatabase("sqltest");
        try {
            return info.buildConnection();
        } catch (Exception e) {
            // assumeTrue(false) throws, so the null is never returned to the test body.
            assumeTrue(false, server + " is not reachable: " + e.getMessage());
            return null;
        }
    }

    @ParameterizedTest
    @EnumSource(Server.class)
    void defaultMappingAndChildQuery(Server server) throws Exception {
        // The connection closes when the test ends. The tables are left in place and dropped at
        // the start of the next run.
        try (JdbcDatabase db = connect(server)) {
            StatementBuilder sb = db.createStatementBuilder();
            // mt_orders is dropped first because its foreign key refers to mt_customers. The
            // doubled quote in the second customer's name is SQL for a single quote.
            for (String sql : Arrays.asList("DROP TABLE IF EXISTS mt_orders", "DROP TABLE IF EXISTS mt_customers",
                    "CREATE TABLE mt_customers (id INT PRIMARY KEY, name VARCHAR(40), since DATE)",
                    "CREATE TABLE mt_orders (oid INT PRIMARY KEY, cust_id INT, amount DECIMAL(8,2), "
                            + "FOREIGN KEY (cust_id) REFERENCES mt_customers(id))",
                    "INSERT INTO mt_customers VALUES (1, 'Ann', '2020-01-02'), (2, 'O''Brien', NULL)",
                    "INSERT INTO mt_orders VALUES (10, 1, 5.50), (11, 1, 7.25), (12, 2, 1.00)")) {
                db.executeUpdate(() -> sql);
            }
            // On MariaDB the database is the catalog and there is no schema; on PostgreSQL the
            // schema is public and there is no catalog. The same pair later sets the builder's
            // namespace.
            String catalog = server == Server.MARIADB ? "sqltest" : null;
            String schema = server == Server.MARIADB ? null : "public";
            TableIdentifier customers = new TableIdentifier(catalog, schema, "mt_customers");

            MetadataCache cache = new MetadataCache(db);
            JobSource source = new SchemaDocumentMapper(cache).buildTable(customers);
            ObjectNode root = source.getRootObject();
            // _id comes first, followed by the table's columns in their declared order.
            assertEquals(Arrays.asList("_id", "id", "name", "since"), root.getChildNames());
            // _id is read from the id column, the table's primary key.
            assertEquals("id", ((ColumnValue) root.getChildValue("_id")).getColumnQuery().getColumn());

            // For mt_customers the cache reports the key held by mt_orders that points at it: one
            // key, on the cust_id column.
            List<ForeignKey> keys = cache.getIndexes(customers);
            assertEquals(1, keys.size());
            assertEquals(Collections.singletonList("cust_id"), keys.get(0).getForeignColumns());
            assertEquals("mt_orders", keys.get(0).getForeignTable().getTable());

            // the child rows of customer 2 found through a parameter, not through the SQL text
            sb.setNamespace(catalog, schema);
            List<SqlParameter> params = new ArrayList<>();
            // A single INT32 parameter is bound to the one condition column, cust_id. Customer 2
            // has only order 12, so the expected ids are [12].
            params.add(new SqlParameter(SqlType.INT32, 2));
            List<Integer> ids = new ArrayList<>();
            // The first list names the column bound to the parameter and the second the columns
            // read, with a row limit of 10.
            try (ResultRowIterator rows = db.query(sb.buildSelect("mt_orders", Collections.singletonList("cust_id"),
                    Arrays.asList("oid", "amount"), 10), params)) {
                while (rows.hasNext()) {
                    Record r = rows.nextRow();
                    ids.add(r.getCell("oid").getAsInteger());
                }
            }
            assertEquals(Collections.singletonList(12), ids);

            // a quote in a value reaches the server as data
            params.set(0, new SqlParameter(SqlType.TEXT, "O'Brien"));
            // The name is bound as TEXT, quote included, and must match exactly one row, customer
            // 2. The id cell is present even though the list of columns read is empty.
            try (ResultRowIterator rows = db.query(sb.buildSelect("mt_customers", Collections.singletonList("name"),
                    Collections.emptyList(), -1), params)) {
                assertTrue(rows.hasNext());
                assertEquals(2, rows.nextRow().getCell("id").getAsInteger());
                assertFalse(rows.hasNext());
            }

            // the mapping survives the round trip through its saved form
            Map<String, Object> saved = source.toMap();
            // Converting a map restored by fromMap back with toMap, and requiring the same map,
            // catches any field that either direction drops or changes.
            assertEquals(saved, JobSource.fromMap(saved).toMap());
        }
    }
}
