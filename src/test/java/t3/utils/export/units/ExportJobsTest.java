/*
 * Runs each export unit kind end to end through ExportRunner and checks what it wrote. Every test
 * gets a fresh in-memory MongoDB seeded with three orders (qty 10, 20, 30, with an index on item)
 * and one customer, a saved connection named "local", and user.home pointed at its own temporary
 * folder. A test builds a unit from a source, a target and options, runs it and reads back the
 * result: files under home/out, a second database or the clipboard. The mongodump tests also bind
 * a script as the mongodump tool and need a window for its output.
 */
package t3.utils.export.units;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Indexes;

import app.utils.AppInfo;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.aggregation.AggregationScript;
import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection2;
import t3.utils.console.OutputTab;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.export.ClipboardExportTarget;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.export.ContainerSource;
import t3.utils.export.ExportFormat;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.SqlExportOptions;
import t3.utils.export.source.AggregationQuerySource;
import t3.utils.export.source.CollectionSource;
import t3.utils.export.source.DatabaseSource;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.QueryResultSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.target.CollectionRef;
import t3.utils.export.tabs.ExportOptions;
import t3.utils.export.target.ExportTarget;
import t3.utils.query.model.AggregateQuery;
import t3.utils.settings.AppSettings;

/**
 * Each export format run as the export tab runs its units, against an in-memory MongoDB, checked
 * by reading what it wrote.
 */
class ExportJobsTest {

    /**
     * An instance field, so each test gets its own folder and output.
     */
    @TempDir
    Path home;

    private MongoServer server;
    private MongoClient client;
    private Connection2 connection;
    private String userHome;

    @BeforeEach
    void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        int port = server.getLocalAddress().getPort();
        client = new MongoClient(new ServerAddress("127.0.0.1", port));
        MongoCollection<Document> orders = client.getDatabase("shop").getCollection("orders");
        for (int i = 1; i <= 3; i++) {
            // Order i gets item "item i" and qty i * 10: 1 -> 10, 2 -> 20, 3 -> 30; the queries
            // below filter on these numbers.
            orders.insertOne(new Document("_id", i).append("item", "item " + i).append("qty", i * 10));
        }
        // Gives the copy test an index named item_1 to look for in the target.
        orders.createIndex(Indexes.ascending("item"));
        // A second collection, so database-wide exports cover two collections and four documents
        // in all.
        client.getDatabase("shop").getCollection("customers").insertOne(new Document("_id", "c1").append("name", "Ann"));

        // Saved before the switch and restored in stop, since each test changes it again.
        userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
        AppInfo.initialize();
        AppSettings.load();
        connection = new Connection2();
        connection.setName("local");
        connection.addNode(new ConnectionHandle("127.0.0.1", port));
        ConnectionManager2.getInstance().save(connection);
    }

    @AfterEach
    void stop() {
        client.close();
        server.shutdownNow();
        System.setProperty("user.home", userHome);
    }

    /**
     * Every direct run in this class uses the same runner settings; the returned number is the
     * count the assertions compare.
     */
    private static long run(ExportUnit unit) throws Exception {
        return new ExportRunner(true, false, "_", null).run(unit);
    }

    /**
     * file and lines both resolve under home/out, so a test names only the path inside it.
     */
    private ExportTarget file(String name) {
        return new ExportTarget(ContainerSource.of(home.resolve("out").resolve(name)));
    }

    private List<String> lines(String name) throws Exception {
        return Files.readAllLines(home.resolve("out").resolve(name), StandardCharsets.UTF_8);
    }

    @Test
    void jsonOfACollectionAsArray() throws Exception {
        assertEquals(3, run(new JsonExportUnit(new CollectionSource(connection.getId(), "shop", "orders"), file("orders.json"),
                ExportFormat.JSON_MONGOEXPORT, true, false)));
        // Joined because the array may span several lines.
        String json = String.join("\n", lines("orders.json"));
        List<Object> parsed = (List<Object>) com.mongodb.util.JSON.parse(json);
        assertEquals(3, parsed.size());
        // Index 1 is the document with _id 2, so "item 2" there shows the insertion order was
        // kept.
        assertEquals("item 2", ((BasicDBObject) parsed.get(1)).get("item"));
    }

    @Test
    void jsonOfADatabaseGoesToAFolderWithAFilePerCollection() throws Exception {
        ExportUnit unit = new JsonExportUnit(new DatabaseSource(connection.getId(), "shop"), file("all"),
                ExportFormat.JSON_MONGO_SHELL, false, false);
        // Three orders plus one customer make 4.
        assertEquals(4, run(unit));
        // A database export is laid out as <folder>/<connection
        // name>/<database>/<collection>.json, and "local" is the connection name set in start.
        assertTrue(String.join("", lines("all/local/shop/orders.json")).contains("\"item 3\""));
        assertTrue(String.join("", lines("all/local/shop/customers.json")).contains("\"Ann\""));
    }

    @Test
    void csvOfAFindQuery() throws Exception {
        CsvOptions options = new CsvOptions();
        options.selectedFields = Arrays.asList("_id", "item");
        // qty > 10 keeps _id 2 and 3 (qty 20 and 30); sorting _id descending puts 3 first.
        FindQuerySource query = new FindQuerySource(connection.getId(), "shop", "orders", "{ qty: { $gt: 10 } }", null, "{ _id: -1 }", 0, 0);
        assertEquals(2, run(new CsvExportUnit(query, file("orders.csv"), options)));
        // The header comes from the selected fields, so qty is left out.
        assertEquals(Arrays.asList("_id,item", "3,item 3", "2,item 2"), lines("orders.csv"));
    }

    @Test
    void sqlOfSelectedDocuments() throws Exception {
        SqlExportOptions options = new SqlExportOptions();
        options.tableName = "orders";
        options.selectedFields.addAll(Arrays.asList(new DocumentField("item", FieldType.STRING), new DocumentField("qty", FieldType.NUMBER_INT)));
        // The documents come from memory, with no read from the server.
        SelectedDocumentsSource selected = new SelectedDocumentsSource(Arrays.asList(new BasicDBObject("item", "pen").append("qty", 5)));
        assertEquals(1, run(new SqlExportUnit(selected, file("orders.sql"), options)));
        String sql = String.join("\n", lines("orders.sql"));
        assertTrue(sql.contains("CREATE TABLE `orders`"), sql);
        // Values follow the order of the selected fields: the string quoted, the int bare.
        assertTrue(sql.contains("VALUES ('pen', 5);"), sql);
    }

    @Test
    void copyToAnotherCollectionWithItsIndexesAndTheInsertionModes() throws Exception {
        CollectionSource source = new CollectionSource(connection.getId(), "shop", "orders");
        ExportTarget copy = new ExportTarget(new CollectionRef(connection.getId(), "backup", "orders"));
        // A clashing _id 1 with a different item shows what each mode does with it.
        client.getDatabase("backup").getCollection("orders").insertOne(new Document("_id", 1).append("item", "old"));

        // SKIP keeps the old _id 1 and adds 2 and 3, giving 3 documents.
        run(new CollectionExportUnit(source, copy, InsertionMode.SKIP));
        MongoCollection<Document> target = client.getDatabase("backup").getCollection("orders");
        assertEquals(3, target.countDocuments());
        assertEquals("old", target.find(new Document("_id", 1)).first().getString("item"));
        List<String> indexes = target.listIndexes().map(i -> i.getString("name")).into(new java.util.ArrayList<>());
        assertTrue(indexes.contains("item_1"), indexes.toString());

        // OVERWRITE_EXISTING replaces the old _id 1 with the source's version.
        run(new CollectionExportUnit(source, copy, InsertionMode.OVERWRITE_EXISTING));
        assertEquals("item 1", target.find(new Document("_id", 1)).first().getString("item"));

        // Every document gets a new id, so all 3 are added again: 3 + 3 = 6.
        run(new CollectionExportUnit(source, copy, InsertionMode.ALWAYS_INSERT_WITH_NEW_ID));
        assertEquals(6, target.countDocuments());

        // Dropping first leaves just the 3 copied documents with their own ids.
        run(new CollectionExportUnit(source, copy, InsertionMode.DROP_EXISTING_COLLECTION));
        assertEquals(3, target.countDocuments());
        // Sorted because find's order is not what is being checked.
        assertEquals(Arrays.asList(1, 2, 3), target.find().map(d -> d.getInteger("_id")).into(new java.util.ArrayList<>())
                .stream().sorted().collect(Collectors.toList()));
    }

    @Test
    void aCopyAbortsOnAClashingIdOrGivesTheClashingDocumentANewId() throws Exception {
        CollectionSource source = new CollectionSource(connection.getId(), "shop", "orders");
        ExportTarget copy = new ExportTarget(new CollectionRef(connection.getId(), "backup", "orders"));
        MongoCollection<Document> target = client.getDatabase("backup").getCollection("orders");
        target.insertOne(new Document("_id", 1).append("item", "old"));

        // ABORT must fail, name _id in its message and leave the clashing document as it was.
        Exception abort = org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
                () -> run(new CollectionExportUnit(source, copy, InsertionMode.ABORT)));
        assertTrue(abort.getMessage().contains("_id"), abort.getMessage());
        assertEquals("old", target.find(new Document("_id", 1)).first().getString("item"));

        // Clears whatever the aborted run may have written, so only the old _id 1 remains.
        target.deleteMany(new Document("_id", new Document("$ne", 1)));
        // 1 old + 3 copied = 4; the copy of item 1 clashes and gets a new _id, so the old one
        // stays.
        run(new CollectionExportUnit(source, copy, InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH));
        assertEquals(4, target.countDocuments());
        assertEquals("old", target.find(new Document("_id", 1)).first().getString("item"));
        Document moved = target.find(new Document("item", "item 1")).first();
        assertTrue(!Integer.valueOf(1).equals(moved.get("_id")), moved.toJson());
    }

    @Test
    void resultOfAViewIsItsShownDocumentsThenTheRestOfItsCursor() throws Exception {
        com.mongodb.DB db = client.getDB("shop");
        // The first document by _id stands for what the view shows; the cursor skips it, so
        // together they cover all three.
        List<Object> shown = new ArrayList<>(db.getCollection("orders").find().sort(new BasicDBObject("_id", 1)).limit(1).toArray());
        DBCursor rest = db.getCollection("orders").find().sort(new BasicDBObject("_id", 1)).skip(1);
        // The factory picks the unit kind from the options; the target is set afterwards.
        ExportUnit unit = ExportUnitFactory.create(new QueryResultSource("db.orders.find({})", shown, rest),
                ExportOptions.createCsv(Arrays.asList("_id", "qty")));
        unit.setTarget(file("result.csv"));
        assertEquals(3, run(unit));
        // The shown document comes first and then the cursor's, giving _id 1, 2, 3 in order.
        assertEquals(Arrays.asList("_id,qty", "1,10", "2,20", "3,30"), lines("result.csv"));
    }

    @Test
    void aggregationQueryFromTheClipboardToTheClipboard() throws Exception {
        Display display = Display.getDefault();
        // The clipboard is both where the script is read from and where the output goes.
        ClipboardExportTarget clipboard = ClipboardExportTarget.of(display);
        // qty >= 20 keeps orders 2 and 3, and sorting qty descending puts item 3 before item 2, so
        // 2 documents.
        clipboard.setContents("db.orders.aggregate([{ $match: { qty: { $gte: 20 } } }, { $sort: { qty: -1 } }])");
        AggregateQuery query = new AggregationScript(clipboard.getContents()).toMongoAggregation();
        ExportUnit unit = ExportUnitFactory.create(new AggregationQuerySource(connection.getId(), "shop", "orders",
                query.getPipeline(), query.getOptions()), ExportOptions.createJson());
        unit.setTarget(new ExportTarget(clipboard));
        assertEquals(2, run(unit));
        String json = clipboard.getContents();
        assertTrue(json.indexOf("\"item 3\"") >= 0 && json.indexOf("\"item 3\"") < json.indexOf("\"item 2\""), json);
        assertTrue(!json.contains("item 1"), json);
        // a saved query on a collection whose name is no script name reads back; a stage that does
        // not parse stops the script
        AggregationQuerySource saved = new AggregationQuerySource(connection.getId(), "shop", "order-items", query.getPipeline(), query.getOptions());
        // Saving to a map and reading back must keep the stages, for a collection name with a
        // hyphen.
        assertEquals(saved.getQueryStages(), AggregationQuerySource.fromMap(connection.getId(), saved.toMap()).getQueryStages());
        // n is no value the script can parse, so building the aggregation throws.
        org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
                () -> new AggregationScript("db.orders.aggregate([{ $match: { qty: 1 } }, { $limit: n }])").toMongoAggregation());
    }

    @Test
    void bsonOfAQueryThroughMongodumpToAFolderAndAnArchive() throws Exception {
        Shell shell = mongodumpWindow();
        try {
            // Same filter as above, keeping orders 2 and 3.
            FindQuerySource query = new FindQuerySource(connection.getId(), "shop", "orders", "{ qty: { $gt: 10 } }", null, null, 0, 0);
            ExportUnit folder = ExportUnitFactory.create(query, ExportOptions.createMongoDump());
            folder.setTarget(file("dump"));
            new ExportRunner(true, false, "_", new OutputTab(shell, 64 * 1024)).run(folder);
            List<Object> items = new ArrayList<>();
            // The folder layout puts each collection at <folder>/<database>/<collection>.bson.gz.
            try (InputStream in = new GZIPInputStream(Files.newInputStream(home.resolve("out/dump/shop/orders.bson.gz")))) {
                for (RawBsonDocument document : readBson(in)) {
                    items.add(document.getString("item").getValue());
                }
            }
            // Order 2 comes before order 3.
            assertEquals(Arrays.asList("item 2", "item 3"), items);

            MongoDumpExportUnit archive = (MongoDumpExportUnit) ExportUnitFactory.create(
                    new CollectionSource(connection.getId(), "shop", "customers"), ExportOptions.createMongoDump());
            // Switching the layout to an archive changes the extension; the assertion below
            // expects .agz.
            archive.setOutputLayout(ExportFormat.BSON_ARCHIVE);
            archive.setTarget(file("customers" + archive.getFileExtension()));
            new ExportRunner(true, false, "_", new OutputTab(shell, 64 * 1024)).run(archive);
            assertTrue(Files.size(home.resolve("out/customers.agz")) > 0);
        } finally {
            shell.dispose();
        }
    }

    @Test
    void bsonOfADatabaseThroughMongodumpWritesEveryCollection() throws Exception {
        Shell shell = mongodumpWindow();
        try {
            ExportUnit unit = ExportUnitFactory.create(new DatabaseSource(connection.getId(), "shop"), ExportOptions.createMongoDump());
            unit.setTarget(file("dump"));
            new ExportRunner(true, false, "_", new OutputTab(shell, 64 * 1024)).run(unit);
            for (String name : new String[] { "orders", "customers" }) {
                try (InputStream in = new GZIPInputStream(Files.newInputStream(home.resolve("out/dump/shop/" + name + ".bson.gz")))) {
                    // Orders holds 3 documents and customers 1.
                    assertEquals(name.equals("orders") ? 3 : 1, readBson(in).size(), name);
                }
            }
        } finally {
            shell.dispose();
        }
    }

    /** The main window that the dump's output tabs open in, with the mongodump stand-in bound. */
    private Shell mongodumpWindow() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        // The window is created on this shell, though only the shell is returned.
        AppContext.create(shell);
        // The tool runs with the home folder of the test; the stand-in's launcher finds the
        // driver in the Maven repository below it.
        Files.createSymbolicLink(home.resolve(".m2"), Paths.get(userHome, ".m2"));
        // Binds the mongodump tool to the script at stubs/bin/mongodump, resolved against the
        // working directory.
        AppSettings.getInstance().setBinding(EnvironmentUtils.customPathBinding("mongodump",
                Paths.get("stubs/bin/mongodump").toAbsolutePath().toString()), false);
        return shell;
    }

    /**
     * A BSON stream is documents back to back, each starting with its total length as a
     * little-endian int32 that includes those 4 bytes. End of input at a document boundary ends
     * the list; end of input inside a document throws.
     */
    private static List<RawBsonDocument> readBson(InputStream in) throws Exception {
        List<RawBsonDocument> documents = new ArrayList<>();
        DataInputStream data = new DataInputStream(in);
        while (true) {
            byte[] size = new byte[4];
            try {
                data.readFully(size);
            } catch (EOFException end) {
                return documents;
            }
            // Little-endian: size[0] is the lowest byte, so bytes 22, 0, 0, 0 give 22.
            int length = (size[0] & 0xff) | (size[1] & 0xff) << 8 | (size[2] & 0xff) << 16 | (size[3] & 0xff) << 24;
            byte[] bytes = new byte[length];
            // The length prefix is copied in too, because RawBsonDocument needs the whole
            // document, prefix included.
            System.arraycopy(size, 0, bytes, 0, 4);
            data.readFully(bytes, 4, length - 4);
            documents.add(new RawBsonDocument(bytes));
        }
    }
}
