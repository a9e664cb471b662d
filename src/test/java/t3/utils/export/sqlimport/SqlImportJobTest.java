/*
 * Runs the SQL import tab end to end against a live SQL server and an in-memory MongoDB. One
 * window, one Mongo server and one saved Mongo connection are built once and shared by both
 * parameterized runs. Each run seeds a table over JDBC, registers the SQL connection, drives the
 * tab through table selection, field edits and preview, executes the import and reads the result
 * back with its own MongoClient. A run whose SQL server cannot be connected ends as skipped rather
 * than failed.
 */
package t3.utils.export.sqlimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import app.utils.AppInfo;
import app.utils.AppPaths;
import db.sqlnosql.SqlFormat;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.dataman.ui.AppContext;
import t3.dataman.ui.ToolsWindow;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.export.InsertionMode;
import t3.utils.export.units2.ImportTarget;
import t3.utils.export.units2.SqlImportUnit;
import t3.utils.gui.FontRegistry;
import t3.utils.security.Secret;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateManager;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * The SQL import tab against the MariaDB and PostgreSQL servers of the test machine (user,
 * password and database "sqltest"; skipped when a server is not reachable): a table is chosen, a
 * column renamed and one left out, the preview shows the mapping, and the import fills the
 * collection.
 */
class SqlImportJobTest {

	enum Server {
		MARIADB(SqlFormat.MYSQL, 3306), POSTGRESQL(SqlFormat.POSTGRE, 5432);

		final SqlFormat format;
		final int port;

		Server(SqlFormat format, int port) {
			this.format = format;
			this.port = port;
		}
	}

	/**
	 * Static, so one folder serves the whole class; it becomes user.home for every run.
	 */
	@TempDir
	static Path home;

	static MongoServer mongo;
	static String userHome;
	static Display display;
	static AppContext window;
	static Connection2 connection;

	@BeforeAll
	static void start() throws Exception {
		mongo = new MongoServer(new MemoryBackend());
		// Port 0 lets the system pick a free port; the real port is read back through
		// getLocalAddress wherever a client or connection needs it.
		mongo.bind("127.0.0.1", 0);
		userHome = System.getProperty("user.home");
		// Set before AppInfo and AppSettings start so settings and saved connections are written
		// into the temporary home; stop puts the old value back.
		System.setProperty("user.home", home.toString());
		AppInfo.initialize();
		AppSettings.load();
		connection = new Connection2();
		connection.setName("local");
		connection.addNode(new ConnectionHandle("127.0.0.1", mongo.getLocalAddress().getPort()));
		ConnectionManager2.getInstance().save(connection);
		display = Display.getDefault();
		FontRegistry.initFonts();
		// Comes after the user.home switch because the state folder is derived from the data path.
		StateManager.init(AppPaths.getDataPath("state"));
		Shell shell = new Shell(display);
		// The main shell is registered before AppContext.create builds the window on it.
		ToolsWindow.setMainShell(shell);
		window = AppContext.create(shell);
		window.open();
	}

	@AfterAll
	static void stop() {
		// The window goes first, then the Mongo server, then user.home is restored for the rest of
		// the JVM.
		window.getShell().dispose();
		mongo.shutdownNow();
		System.setProperty("user.home", userHome);
	}

	private static SqlConnectionInfo info(Server server) {
		SqlConnectionInfo info = new SqlConnectionInfo();
		info.setName("test " + server);
		info.setSqlFormat(server.format);
		info.attachNode(new ConnectionHandle("127.0.0.1", server.port));
		info.setUserName("sqltest");
		info.setPassword(new Secret("sqltest"));
		info.setDatabase("sqltest");
		return info;
	}

	@ParameterizedTest
	@EnumSource(Server.class)
	void aTableIsMappedPreviewedAndImported(Server server) throws Exception {
		SqlConnectionInfo info = info(server);
		JdbcDatabase db;
		try {
			db = info.buildConnection();
		} catch (Exception e) {
			// assumeTrue(false) aborts the run as skipped; the return only lets the compiler see
			// db as assigned below.
			assumeTrue(false, server + " is not reachable: " + e.getMessage());
			return;
		}
		// Dropping first makes every run start from exactly the two rows Pen and Ink, even after
		// an earlier run left the table behind.
		for (String sql : Arrays.asList("DROP TABLE IF EXISTS si_items",
				"CREATE TABLE si_items (id INT PRIMARY KEY, name VARCHAR(40), price DECIMAL(8,2))",
				"INSERT INTO si_items VALUES (1, 'Pen', 1.50), (2, 'Ink', 2.25)")) {
			// The lambda can capture sql because the loop variable is effectively final in each
			// pass.
			db.executeUpdate(() -> sql);
		}
		// Registered so the unit below can find the SQL connection by its id.
		ConnectionRegistry.getInstance().saveNode(info);
		// A collection per server, items_mariadb or items_postgresql, keeps the two runs apart in
		// the shared Mongo server.
		String collection = "items_" + server.name().toLowerCase();
		SqlImportUnit unit = new SqlImportUnit(info.getId(),
				new ImportTarget(connection.getId(), "shop", collection, InsertionMode.OVERWRITE_EXISTING));

		FolderComposite folders = window.getFolderComposite();
		ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
		SqlImportTab tab = SqlImportTab.create(folders.getTabFolder(), item, unit, "SQL import", db);
		item.setControl(tab);
		try {
			// MariaDB names the table by catalog "sqltest" with no schema; PostgreSQL by schema
			// "public" with no catalog.
			tab.selectTable(server == Server.MARIADB ? "sqltest" : null, server == Server.MARIADB ? null : "public", "si_items");
			// The field model exists and the preview holds the second row's value once the table
			// has loaded.
			waitFor(() -> tab.fieldModel != null && tab.previewPanel.getText().contains("Ink"));
			// Rows follow the table's column order, so row 0 is id, row 1 name and row 2 price.
			assertTrue(tab.fieldModel.getRows().get(0).isPrimaryKey());

			((EditableFieldMapping) tab.fieldModel.getRows().get(1)).setFieldName("title");
			((EditableFieldMapping) tab.fieldModel.getRows().get(2)).setSelected(false);
			tab.settings.getOptions().setSelected(true);
			tab.refreshPreview();
			// Waiting for the renamed key shows the preview was rebuilt with the edits.
			waitFor(() -> tab.previewPanel.getText().contains("\"title\""));
			assertFalse(tab.previewPanel.getText().contains("\"price\""), tab.previewPanel.getText());

			// Two rows in the table give a count of 2.
			assertEquals(2, tab.settings.copy().execute());
		} finally {
			// Done in finally so a failed run still leaves the shared folder without its tab for
			// the next server.
			item.dispose();
			tab.dispose();
		}
		try (MongoClient client = new MongoClient(new ServerAddress("127.0.0.1", mongo.getLocalAddress().getPort()))) {
			// The id primary key arrives as _id, which is why the lookup uses _id 1 and the
			// document must not also hold an id key.
			Document pen = client.getDatabase("shop").getCollection(collection).find(new Document("_id", 1)).first();
			assertEquals("Pen", pen.get("title"), String.valueOf(pen));
			assertFalse(pen.containsKey("price"));
			assertFalse(pen.containsKey("id"));
		}
	}

	/**
	 * Shared by every wait in the test, always on the class's display with the same limit of 30.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		ToolsWindow.waitFor(display, 30, condition);
	}
}
