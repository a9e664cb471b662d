/*
 * Runs CSV, JSON, collection-copy and BSON restore imports through their task classes against an
 * in-memory MongoDB server. Each test then reads back the target collection to check what was
 * written. Every test relies on start having pointed user.home at a temporary folder, loaded
 * settings, saved a connection named local for that server and created the application context on
 * a new shell; stop undoes these. Tasks write in the background, so results are read through
 * awaitDocuments, which polls until the expected count appears. The two BSON tests first bind the
 * mongorestore setting to an executable under stubs/bin.
 */
package t3.utils.export.units2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;

import app.task.BsonArchiveImportTask;
import app.task.BsonFolderImportTask;
import app.task.CollectionImportTask;
import app.task.CsvImportTask;
import app.task.JsonImportTask;
import app.utils.AppInfo;
import app.utils.CliArgument;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.ui.AppContext;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.export.ContainerSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.ArgumentList;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.SourceTargetDescriptor;
import t3.utils.settings.AppSettings;

/**
 * Each import source run as its saved task runs it (task, main window, import unit) against an
 * in-memory MongoDB, checked by reading the collection it fills; mongorestore is the stand-in of
 * stubs/bin.
 */
class ImportJobsTest {

	/**
	 * JUnit gives each test a fresh temporary folder, used both as the user home for settings and
	 * as the place for the input files.
	 */
	@TempDir
	Path home;

	private MongoServer server;
	private MongoClient client;
	private Connection2 connection;
	/**
	 * The real user home, kept so stop can put the system property back and so the .m2 link can
	 * point into the real home.
	 */
	private String userHome;
	private Shell shell;

	@BeforeEach
	void start() throws Exception {
		server = new MongoServer(new MemoryBackend());
		// Port 0 lets the OS pick a free port, so runs can't clash; the chosen port is read back
		// from the bound address.
		server.bind("127.0.0.1", 0);
		int port = server.getLocalAddress().getPort();
		client = new MongoClient(new ServerAddress("127.0.0.1", port));
		userHome = System.getProperty("user.home");
		// user.home is swapped before AppInfo and AppSettings initialize, so settings and saved
		// connections are read from and written to the temp folder rather than the real home.
		System.setProperty("user.home", home.toString());
		AppInfo.initialize();
		AppSettings.load();
		connection = new Connection2();
		connection.setName("local");
		connection.addNode(new ConnectionHandle("127.0.0.1", port));
		// Saving makes the connection known under its id, which every ImportTarget and
		// CollectionSource below refers to.
		ConnectionManager2.getInstance().save(connection);
		// The application context is created on a fresh shell before any task runs; stop disposes
		// that shell again.
		shell = new Shell(Display.getDefault());
		AppContext.create(shell);
	}

	@AfterEach
	void stop() {
		// Resources are released first and the user.home property is restored last, so later tests
		// see the real value.
		shell.dispose();
		client.close();
		server.shutdownNow();
		System.setProperty("user.home", userHome);
	}

	private MongoCollection<Document> collection(String database, String name) {
		return client.getDatabase(database).getCollection(name);
	}

	/** Waits for the background import to fill the collection. */
	private List<Document> awaitDocuments(String database, String name, int count) throws InterruptedException {
		// Polls up to 300 times with a 50 ms pause, about 15 seconds in all, re-reading the whole
		// collection sorted by _id, so index 0 holds the smallest id; it stops as soon as at least
		// count documents are there.
		List<Document> found = new ArrayList<>();
		for (int i = 0; i < 300 && found.size() < count; i++) {
			Thread.sleep(50);
			found = collection(database, name).find().sort(new Document("_id", 1)).into(new ArrayList<>());
		}
		// Fails with the documents found as the message, also when more than count arrived.
		assertEquals(count, found.size(), String.valueOf(found));
		return found;
	}

	private Path write(String name, String text) throws Exception {
		// Files go straight into the temp home, written as UTF-8.
		Path file = home.resolve(name);
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private ImportTarget target(String collection, InsertionMode mode) {
		// Every target built here goes to database shop over the saved connection.
		return new ImportTarget(connection.getId(), "shop", collection, mode);
	}

	@Test
	void csvTaskImportsTypedNestedAndArrayFields() throws Exception {
		// The header shapes the documents: tags[0] and tags[1] build an array, size.width a nested
		// document; the quoted "ink, gel" keeps its comma, and row 1 ends with an empty note.
		Path file = write("items.csv", "_id,name,price,tags[0],tags[1],size.width,note\n"
				+ "1,Pen,1.5,blue,\"ink, gel\",10,\n"
				+ "2,Pad,3,paper,,20,true\n");
		new CsvImportTask("csv", new CsvImportUnit(target("items", InsertionMode.OVERWRITE_EXISTING),
				ContainerSource.of(file), new CsvOptions())).run(LocalDateTime.now());
		List<Document> items = awaitDocuments("shop", "items", 2);
		Document pen = items.get(0);
		// Text comes back typed: _id 1 and price 3 as Integer, 1.5 as Double, and true as Boolean.
		assertEquals(1, pen.get("_id"));
		assertEquals(1.5, pen.get("price"));
		assertEquals(Arrays.asList("blue", "ink, gel"), pen.get("tags"));
		assertEquals(10, ((Document) pen.get("size")).get("width"));
		assertTrue(pen.containsKey("note") && pen.get("note") == null, "an empty field is null by default");
		assertEquals(3, items.get(1).get("price"));
		assertEquals(true, items.get(1).get("note"));
	}

	@Test
	void jsonTaskImportsShellStyleAndArrayFiles() throws Exception {
		// The first file mixes shell syntax (unquoted keys, ISODate, NumberLong) with a plain JSON
		// line; the second holds one JSON array of two documents.
		Path shellStyle = write("shell.json", "{ _id: 1, at: ISODate(\"2020-01-31T10:00:00Z\"), n: NumberLong(5) }\n"
				+ "{ \"_id\": 2, \"tags\": [\"a\", \"b\"] }\n");
		Path array = write("array.json", "[ {\"_id\": 3, \"sub\": {\"x\": 1}},\n {\"_id\": 4} ]");
		// Both units fill the same docs collection, so the two files give four documents, ids 1 to
		// 4 in that order.
		List<JsonImportUnit> units = Arrays.asList(
				new JsonImportUnit(true, target("docs", InsertionMode.OVERWRITE_EXISTING), ContainerSource.of(shellStyle)),
				new JsonImportUnit(false, target("docs", InsertionMode.OVERWRITE_EXISTING), ContainerSource.of(array)));
		new JsonImportTask("json", units).run(LocalDateTime.now());
		List<Document> docs = awaitDocuments("shop", "docs", 4);
		// ISODate comes back as a java.util.Date at that instant, and NumberLong as a Long rather
		// than an Integer.
		assertEquals(Date.from(java.time.Instant.parse("2020-01-31T10:00:00Z")), docs.get(0).get("at"));
		assertEquals(5L, docs.get(0).get("n"));
		assertEquals(Arrays.asList("a", "b"), docs.get(1).get("tags"));
		assertEquals(1, ((Document) docs.get(2).get("sub")).get("x"));
	}

	@Test
	void collectionTaskSkipsDocumentsWhoseIdExists() throws Exception {
		// The target archive.orders already holds _id 1 with qty 99; with SKIP the copy must leave
		// it and add only _id 2 with qty 20.
		MongoCollection<Document> source = collection("shop", "orders");
		source.insertMany(Arrays.asList(new Document("_id", 1).append("qty", 10), new Document("_id", 2).append("qty", 20)));
		collection("archive", "orders").insertOne(new Document("_id", 1).append("qty", 99));
		new CollectionImportTask("copy", new CollectionImportUnit(
				new ImportTarget(connection.getId(), "archive", "orders", InsertionMode.SKIP),
				CollectionSource.of(connection.getId(), "shop", "orders"))).run(LocalDateTime.now());
		List<Document> copied = awaitDocuments("archive", "orders", 2);
		assertEquals(99, copied.get(0).get("qty"), "the existing document stays");
		assertEquals(20, copied.get(1).get("qty"));
	}

	/** Points the tool settings at the stand-in, which finds the driver under the test's home folder. */
	private void useRestoreStandIn() throws Exception {
		// Since user.home now points at the temp folder, a symbolic link to the real home's .m2 is
		// made first; this call throws where the platform refuses symbolic links.
		Files.createSymbolicLink(home.resolve(".m2"), Paths.get(userHome, ".m2"));
		// The mongorestore binding is changed in the app settings for this run only; the relative
		// stubs path is resolved against the working directory.
		AppSettings.getInstance().setBinding(EnvironmentUtils.customPathBinding("mongorestore",
				Paths.get("stubs/bin/mongorestore").toAbsolutePath().toString()), false);
	}

	@Test
	void bsonFolderTaskRestoresTheCheckedCollectionsIntoAnotherDatabase() throws Exception {
		useRestoreStandIn();
		Path dump = home.resolve("dump");
		Files.createDirectories(dump.resolve("shop"));
		ByteArrayOutputStream bson = new ByteArrayOutputStream();
		// Appends the bytes of three BSON documents back to back, ids 1 to 3, which is the layout
		// of a dump's .bson file.
		for (int i = 1; i <= 3; i++) {
			RawBsonDocument document = RawBsonDocument.parse("{\"_id\": " + i + ", \"item\": \"item " + i + "\"}");
			bson.write(document.getByteBuffer().array(), 0, document.getByteBuffer().remaining());
		}
		Files.write(dump.resolve("shop/orders.bson"), bson.toByteArray());
		// Both collections get the same three documents, so only the namespace selection tells
		// them apart in the result.
		Files.write(dump.resolve("shop/customers.bson"), bson.toByteArray());

		BsonFolderImportTask task = new BsonFolderImportTask("restore", connection.getId());
		// The single descriptor maps shop.orders to restored.orders and --drop is passed along;
		// customers is not listed, so it must not show up in restored.
		List<BsonImportUnit> units = Collections.singletonList(new BsonImportUnit(dump,
				new ArgumentList(Collections.singletonList(new CliArgument("--drop"))),
				new ArrayList<>(Collections.singletonList(new SourceTargetDescriptor("shop", "orders", "restored", "orders")))));
		task.setImportUnits(units);
		// The option set with only --drop must pass validation before the run.
		assertTrue(task.isValid());
		task.run(LocalDateTime.now());
		assertEquals("item 3", awaitDocuments("restored", "orders", 3).get(2).get("item"));
		assertFalse(client.getDatabase("restored").listCollectionNames().into(new ArrayList<>()).contains("customers"));
	}

	@Test
	void bsonArchiveTaskRestoresADumpArchiveOfTheStandIn() throws Exception {
		useRestoreStandIn();
		collection("shop", "customers").insertMany(Arrays.asList(new Document("_id", "c1"), new Document("_id", "c2")));
		Path archive = home.resolve("shop.agz");
		// The archive is made by running mongodump from stubs/bin against the in-memory server
		// with --gzip and --archive; stderr is merged into stdout so the log explains a non-zero
		// exit.
		ProcessBuilder dump = new ProcessBuilder(Paths.get("stubs/bin/mongodump").toAbsolutePath().toString(),
				"--host", "127.0.0.1", "--port", String.valueOf(server.getLocalAddress().getPort()), "--db", "shop",
				"--gzip", "--archive=" + archive).redirectErrorStream(true);
		Process process = dump.start();
		// All output is read before waitFor, so the child can't block on a full pipe.
		String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), log);
		// Dropping shop means the documents found later can only come from the restore.
		client.getDatabase("shop").drop();

		BsonArchiveImportTask task = new BsonArchiveImportTask("archive");
		task.setConnectionUuid(connection.getId());
		// --gzip matches how the archive was written; with no descriptors and database shop, the
		// customers come back into shop.customers.
		task.setImportUnit(new BsonImportUnit(archive, new ArgumentList(Collections.singletonList(new CliArgument("--gzip"))),
				new ArrayList<>()));
		task.setDatabase("shop");
		task.run(LocalDateTime.now());
		assertEquals("c2", awaitDocuments("shop", "customers", 2).get(1).get("_id"));
	}

	@Test
	void invalidJsonIsRefusedBeforeAnythingIsWrittenWhenTheCheckIsOn() throws Exception {
		// The first line is valid, the second has a key with no value, so the file as a whole
		// can't be parsed.
		Path file = write("broken.json", "{ \"_id\": 1 }\n{ \"_id\": 2, \"a\": }\n");
		List<JsonImportUnit> checked = Collections.singletonList(
				new JsonImportUnit(true, target("broken", InsertionMode.OVERWRITE_EXISTING), ContainerSource.of(file)));
		// ImportExecutor.run is called directly with a no-op line callback and must throw; the
		// count of zero afterwards shows the valid first document was not written either.
		assertThrows(Exception.class, () -> ImportExecutor.run(checked, line -> {
		}));
		assertEquals(0, collection("shop", "broken").countDocuments());
	}
}
