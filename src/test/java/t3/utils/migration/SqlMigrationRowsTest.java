/*
 * Builds three related tables in a local PostgreSQL database and maps the people table with
 * SchemaDocumentMapper. It then adds an array of item labels and a town field by hand and reads
 * the documents through SchemaReader. read opens a reader with a row limit, collects the DBObject
 * half of each row and closes the reader in a finally block. Finally the test relinks the array to
 * the towns table and reads again, checking that items without a matching town give no array
 * elements. The test is skipped rather than failed when no connection can be built.
 */
package t3.utils.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import com.mongodb.DBObject;

import db.sqlnosql.ExportContext;
import db.sqlnosql.SqlFormat;
import db.sqlnosql.TableIdentifier;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.data.reader.cursor.ResultRows;
import t3.utils.document.CountLabelProvider;
import t3.utils.document.Document2;
import t3.utils.document.FieldType;
import t3.utils.mapping.ArrayField;
import t3.utils.mapping.ColumnValue;
import t3.utils.mapping.ObjectNode;
import t3.utils.mapping.RelationLink;
import t3.utils.security.Secret;

/**
 * A migration unit read from PostgreSQL (skipped when it is not reachable): each root row becomes a
 * document with its primary key as _id, a one-to-many relation becomes an array, a one-to-one
 * relation adds the fields of the related row, and the row limit of an unlicensed run holds.
 */
class SqlMigrationRowsTest {

    /**
     * Shared by every read in this class. Only these two options are overridden; the rest come
     * from ExportContext itself.
     */
    private static final ExportContext OPTIONS = new ExportContext() {
        @Override
        public CountLabelProvider getArrayStrategy() {
            return CountLabelProvider.EXACT;
        }

        @Override
        public boolean isAllowSubDocuments() {
            return false;
        }
    };

    @Test
    void rowsBecomeDocumentsWithRelations() throws Exception {
        SqlConnectionInfo info = new SqlConnectionInfo();
        info.setSqlFormat(SqlFormat.POSTGRE);
        info.attachNode(new ConnectionHandle("127.0.0.1", 5432));
        info.setUserName("sqltest");
        info.setPassword(new Secret("sqltest"));
        info.setDatabase("sqltest");
        JdbcDatabase db;
        // A failed connection aborts the test through assumeTrue(false), so a machine without the
        // server reports the test as skipped. The return keeps db definitely assigned below.
        try {
            db = info.buildConnection();
        } catch (Exception e) {
            assumeTrue(false, "PostgreSQL is not reachable: " + e.getMessage());
            return;
        }
        try {
            // Dropping first lets the test run again on the same database. The second person has a
            // NULL town_id and born, which gives the missing-town case.
            for (String sql : Arrays.asList("DROP TABLE IF EXISTS mr_items", "DROP TABLE IF EXISTS mr_people", "DROP TABLE IF EXISTS mr_towns",
                    "CREATE TABLE mr_towns (tid INT PRIMARY KEY, town VARCHAR(20))",
                    "CREATE TABLE mr_people (pid INT PRIMARY KEY, name VARCHAR(20), town_id INT, born TIMESTAMP)",
                    "CREATE TABLE mr_items (iid INT PRIMARY KEY, owner INT, label VARCHAR(20))",
                    "INSERT INTO mr_towns VALUES (7, 'Oslo')",
                    "INSERT INTO mr_people VALUES (1, 'Ann', 7, '2001-02-03 04:05:06'), (2, 'Bo', NULL, NULL)",
                    "INSERT INTO mr_items VALUES (1, 1, 'pen'), (2, 1, 'cup'), (3, 2, 'hat')")) {
                db.executeUpdate(() -> sql);
            }
            MetadataCache cache = new MetadataCache(db);
            // This is the default mapping of mr_people; the children added to its root object come
            // after the mapped columns.
            JobSource source = new SchemaDocumentMapper(cache).buildTable(new TableIdentifier(null, "public", "mr_people"));
            ObjectNode root = source.getRootObject();

            Dataset items = new Dataset(null, "public", "mr_items");
            // The array joins mr_items to mr_people on pid = owner, with one element per matching
            // item's label. Person 1 owns items 1 and 2 and so gets [pen, cup]; person 2 owns item
            // 3 and gets [hat].
            ArrayField array = new ArrayField(new RelationLink(items, "mr_people", Collections.singletonList(new JoinCondition("pid", "owner"))));
            array.setContent(new ColumnValue(new FieldKey("mr_items", "label"), FieldType.STRING));
            root.addChild("items", array);

            Dataset towns = new Dataset(null, "public", "mr_towns");
            // The root link joins mr_towns on town_id = tid, so town takes the related row's name.
            // Person 1's town_id of 7 finds the one town row; person 2's NULL matches nothing, so
            // town is null.
            source.getRootNode().getLink().configure(towns, "mr_people", Collections.singletonList(new JoinCondition("town_id", "tid")));
            root.addChild("town", new ColumnValue(new FieldKey("mr_towns", "town"), FieldType.STRING));

            // A row limit of -1 reads every row, here both people.
            List<DBObject> docs = read(db, source, -1);
            assertEquals(2, docs.size());
            DBObject ann = docs.stream().filter(d -> d.get("_id").equals(1)).findFirst().get();
            // The keys come in this order: _id from the primary key, then the table's columns in
            // order, then the children in the order they were added.
            assertEquals(Arrays.asList("_id", "pid", "name", "town_id", "born", "items", "town"), new ArrayList<>(ann.keySet()));
            assertEquals("Ann", ann.get("name"));
            assertEquals(Arrays.asList("pen", "cup"), new ArrayList<>((List<?>) ann.get("items")));
            assertEquals("Oslo", ann.get("town"));
            // The TIMESTAMP column arrives as a java.util.Date and is compared by its epoch
            // milliseconds.
            assertEquals(981173106000L, ((java.util.Date) ann.get("born")).getTime());
            DBObject bo = docs.stream().filter(d -> d.get("_id").equals(2)).findFirst().get();
            assertEquals(Collections.singletonList("hat"), new ArrayList<>((List<?>) bo.get("items")));
            assertEquals(null, bo.get("town"));

            // an unlicensed run reads at most the row limit
            assertEquals(1, read(db, source, 1).size());

            // array elements taken from a one-to-one table without a matching row are left out
            array.getLink().configure(towns, "mr_items", Collections.singletonList(new JoinCondition("owner", "tid")));
            array.setContent(new ColumnValue(new FieldKey("mr_towns", "town"), FieldType.STRING));
            // The items' owners are 1 and 2 and the only tid is 7, so no item finds a town. The
            // second person's array comes back empty rather than holding nulls.
            bo = read(db, source, -1).stream().filter(d -> d.get("_id").equals(2)).findFirst().get();
            assertEquals(Collections.emptyList(), new ArrayList<>((List<?>) bo.get("items")));
        } finally {
            // The connection is closed in finally; the tables stay until the next run drops them.
            db.close();
        }
    }

    private static List<DBObject> read(JdbcDatabase db, JobSource source, int maxRows) {
        // maxRows is the caller's limit: -1 read both rows above and 1 read a single row.
        SchemaReader reader = new SchemaReader(db, source, OPTIONS, maxRows, -1);
        List<DBObject> docs = new ArrayList<>();
        // open must come before getRows. close runs in finally even when reading fails.
        reader.open();
        try {
            ResultRows rows = reader.getRows();
            while (rows.hasNext()) {
                Pair<Document2, DBObject> row = rows.next();
                // Only the DBObject is kept; the Document2 half of each pair is not used.
                docs.add(row.getSecond());
            }
        } finally {
            reader.close();
        }
        return docs;
    }
}
