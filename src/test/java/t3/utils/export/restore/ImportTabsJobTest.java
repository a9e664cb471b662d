/*
 * Drives the import tabs of the main window end to end against an in-memory MongoDB server. start
 * points user.home at a temporary folder, saves a connection to the server and opens the main
 * window once for all tests. Each test enqueues an import task or runs a tool, takes the control
 * of the selected tab and changes options through its widgets. It then fires Selection on the
 * Execute toolbar item and polls the imported collection through a separate MongoClient until the
 * data arrives. The display, window, server, client and connection are static and shared by every
 * test, and stop restores user.home.
 */
package t3.utils.export.restore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.RawBsonDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import app.task.BsonFolderImportTask;
import app.task.CsvImportTask;
import app.tasks.ui.ToolType;
import app.utils.AppInfo;
import app.utils.AppPaths;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.export.ContainerSource;
import t3.utils.export.InsertionMode;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.units2.CsvImportUnit;
import t3.utils.export.units2.ImportTarget;
import t3.utils.gui.FontRegistry;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateManager;

/**
 * The import tabs as a saved task opens them in the main window: the options are changed in the
 * tab, then Execute runs the import, checked by reading the collection it fills.
 */
class ImportTabsJobTest {

	/**
	 * A static TempDir is created once and shared by all tests of the class, as the static setup
	 * needs.
	 */
	@TempDir
	static Path home;

	static MongoServer server;
	static MongoClient client;
	static String userHome;
	static Display display;
	static AppContext window;
	static Connection2 connection;

	@BeforeAll
	static void start() throws Exception {
		server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", 0);
		// The client talks to the server directly and is used only to check the results of an
		// import.
		client = new MongoClient(new ServerAddress("127.0.0.1", server.getLocalAddress().getPort()));
		userHome = System.getProperty("user.home");
		// The real home is kept so that stop can restore it and the BSON test can link into it. It
		// is replaced before any application setup below runs.
		System.setProperty("user.home", home.toString());
		AppInfo.initialize();
		AppSettings.load();
		connection = new Connection2();
		connection.setName("local");
		connection.addNode(new ConnectionHandle("127.0.0.1", server.getLocalAddress().getPort()));
		// The connection is saved so that tasks can refer to it by its id.
		ConnectionManager2.getInstance().save(connection);
		display = Display.getDefault();
		FontRegistry.initFonts();
		StateManager.init(AppPaths.getDataPath("state"));
		Shell shell = new Shell(display);
		ToolsWindow.setMainShell(shell);
		window = AppContext.create(shell);
		// The shell is registered as the main shell before the window context is built on it and
		// opened.
		window.open();
	}

	@AfterAll
	static void stop() {
		// The window is disposed before the client and server close, and user.home is restored
		// last.
		window.getShell().dispose();
		client.close();
		server.shutdownNow();
		System.setProperty("user.home", userHome);
	}

	@Test
	void csvTabTrimsAsChosenAndImports() throws Exception {
		Path file = home.resolve("people.csv");
		// Ann is padded with two spaces on each side, so the stored value shows whether trimming
		// took place.
		Files.write(file, "_id,name\n1,  Ann  \n2,Bob\n".getBytes(StandardCharsets.UTF_8));
		new CsvImportTask("people", new CsvImportUnit(new ImportTarget(connection.getId(), "crm", "people",
				InsertionMode.OVERWRITE_EXISTING), ContainerSource.of(file), new CsvOptions())).enqueue();
		CsvRestoreTab tab = (CsvRestoreTab) selectedTab();
		CountLabelProvider options = find(tab, CountLabelProvider.class).get(0);
		// Combo.select sends no event, so Selection is fired by hand to make the tab react to the
		// option at index 3.
		options.compressionCombo.select(3);
		options.compressionCombo.notifyListeners(SWT.Selection, new Event());
		// The preview already shows Ann without padding before the import runs.
		assertTrue(options.view.getText().contains("\"Ann\""), options.view.getText());

		execute(tab);
		waitFor(() -> client.getDatabase("crm").getCollection("people").countDocuments() == 2);
		// The stored name is the trimmed text.
		assertEquals("Ann", client.getDatabase("crm").getCollection("people").find(new Document("_id", 1)).first().get("name"));
	}

	@Test
	void bsonFolderTabRestoresTheCheckedCollection() throws Exception {
		// While user.home points at the temporary folder, .m2 under it is a link to the real
		// home's .m2.
		Files.createSymbolicLink(home.resolve(".m2"), Paths.get(userHome, ".m2"));
		// mongorestore is bound to the stub script, resolved to an absolute path from the working
		// directory.
		AppSettings.getInstance().setBinding(EnvironmentUtils.customPathBinding("mongorestore",
				Paths.get("stubs/bin/mongorestore").toAbsolutePath().toString()), false);
		Path dump = home.resolve("dump");
		Files.createDirectories(dump.resolve("shop"));
		ByteArrayOutputStream bson = new ByteArrayOutputStream();
		// Two raw BSON documents are written back to back, the layout of a .bson dump file, with
		// _id 1 and 2.
		for (int i = 1; i <= 2; i++) {
			RawBsonDocument document = RawBsonDocument.parse("{\"_id\": " + i + "}");
			bson.write(document.getByteBuffer().array(), 0, document.getByteBuffer().remaining());
		}
		Files.write(dump.resolve("shop/orders.bson"), bson.toByteArray());
		// The same bytes go into a second collection, so the test can show that only checked rows
		// are restored.
		Files.write(dump.resolve("shop/returns.bson"), bson.toByteArray());

		BsonFolderImportTask task = new BsonFolderImportTask("dump", connection.getId());
		task.setSourceFolder(dump.toString());
		task.enqueue();
		BsonFolderRestoreTab tab = (BsonFolderRestoreTab) selectedTab();
		TableItem[] collections = find(tab, org.eclipse.swt.widgets.Table.class).get(0).getItems();
		// The tab lists the dump's collections as database.collection, orders before returns.
		assertEquals(Arrays.asList("shop.orders", "shop.returns"),
				Arrays.asList(collections[0].getText(), collections[1].getText()));
		collections[1].setChecked(false);
		tab.generalOptions.get("--drop").setSelected(true);
		// With returns unchecked and --drop selected, the tab reports no option errors.
		assertEquals(new ArrayList<>(), tab.errors());

		execute(tab);
		waitFor(() -> client.getDatabase("shop").getCollection("orders").countDocuments() == 2);
		// Only the checked collection was restored, so returns does not exist on the server.
		assertTrue(!client.getDatabase("shop").listCollectionNames().into(new ArrayList<>()).contains("returns"));
	}

	@Test
	void theImportMenuOpensATabPerToolAndKeepsTheSqlImportToItsLicence() {
		// Each pair names a tool and the exact tab class it must open.
		Object[][] tools = { { ToolType.JSON_IMPORT, JsonRestoreTab.class }, { ToolType.COLLECTION_IMPORT, CollectionRestoreTab.class },
				{ ToolType.BSON_FOLDER_IMPORT, BsonFolderRestoreTab.class }, { ToolType.BSON_ARCHIVE_IMPORT, RestoreTab.class } };
		for (Object[] tool : tools) {
			assertTrue(window.runTool((ToolType) tool[0]), String.valueOf(tool[0]));
			assertEquals(tool[1], selectedTab().getClass());
		}
		// SQL import is not part of the licence, so its tool cannot be used.
		assertFalse(AppInfo.hasFeature(app.utils.Feature.SQL_IMPORT));
		assertFalse(ToolType.SQL_IMPORT.canBeUsedWithCurrentLicense(true));
	}

	private static Control selectedTab() {
		// Enqueued tasks and tools are checked through whichever tab the folder has selected
		// afterwards.
		return window.getFolderComposite().getTabFolder().getSelection().getControl();
	}

	private static void execute(Composite tab) {
		// The button is matched by its text or by its tooltip. get() throws if the tab has no
		// Execute item.
		ToolItem execute = find(tab, ToolBar.class).stream().flatMap(bar -> Arrays.stream(bar.getItems()))
				.filter(item -> "Execute".equals(item.getText()) || "Execute".equals(item.getToolTipText())).findFirst().get();
		execute.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * This is a depth-first search that collects every match and still descends into composites
	 * that matched.
	 */
	private static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is polled on the shared display, with 30 passed as the time limit.
		ToolsWindow.waitFor(display, 30, condition);
	}
}
