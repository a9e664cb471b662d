package t3.dataman.currentops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.bson.Document;
import org.bson.types.Code;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoDatabase;

import app.utils.docsview.ResultsGrid;
import t3.dataman.ui.ToolsWindow;
import t3.utils.document.Document2;

/**
 * The current operations tab on the MongoDB stand-in: it lists the operations in flight of the
 * chosen database, kills the selected one after a confirmation, keeps a finished operation listed
 * while "Retain Expired Ops" is on and drops it when that is turned off.
 */
class CurrentOperationsTest {

	@TempDir
	Path home;

	ToolsWindow tools;
	MongoClient client;

	@AfterEach
	void close() {
		if (client != null) {
			// a map-reduce still running would keep the stand-in from stopping
			MongoDatabase admin = client.getDatabase("admin");
			for (Object op : (List<?>) admin.runCommand(new Document("currentOp", 1)).get("inprog")) {
				Object opid = ((Document) op).get("opid");
				if (opid != null && "shop.orders".equals(((Document) op).get("ns"))) {
					admin.runCommand(new Document("killOp", 1).append("op", opid));
				}
			}
			client.close();
		}
		tools.close();
	}

	private static List<Document2> listed(ResultsGrid grid) {
		return grid.getDocumentList().getDocuments();
	}

	private static Document2 mapReduce(ResultsGrid grid) {
		return listed(grid).stream().filter(op -> "shop.orders".equals(op.getFieldValue("ns"))).findFirst().orElse(null);
	}

	/** Waits until the tab shows the result of another read (it refreshes itself every 2 seconds). */
	private void waitForNewList(ResultsGrid grid) {
		Object shown = grid.getDocumentList();
		tools.waitFor(() -> grid.getDocumentList() != shown);
	}

	@Test
	void listKillAndRetainOperations() {
		tools = ToolsWindow.open(home);
		tools.answer("Kill Operation", "OK");
		tools.connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));

		// a map-reduce that runs until it is killed, from another client
		AtomicReference<Throwable> jobError = new AtomicReference<>();
		client = new MongoClient("127.0.0.1", tools.server.getPort());
		Thread job = new Thread(() -> {
			try {
				client.getDatabase("shop").runCommand(new Document("mapReduce", "orders")
						.append("map", new Code("function () { while (true) {} }"))
						.append("reduce", new Code("function (key, values) { return 0; }"))
						.append("out", new Document("inline", 1)));
			} catch (Throwable e) {
				jobError.set(e);
			}
		});
		job.start();

		Shell shell = new Shell(tools.display);
		shell.setLayout(new FillLayout());
		CurrentOperationsTab tab = CurrentOperationsTab.create(shell, tools.window, tools.connection, "shop", null);
		shell.open();
		ResultsGrid grid = CopyDocumentListener.gridOf(tab);
		tab.refresh();
		tools.waitFor(() -> mapReduce(grid) != null);
		// only the operations on shop: the currentOp command on admin is not listed
		assertEquals(List.of("shop.orders"), listed(grid).stream().map(op -> op.getFieldValue("ns")).distinct()
				.collect(Collectors.toList()));

		// kill the selected operation
		Document2 operation = mapReduce(grid);
		grid.getTreeView().select(operation);
		tab.killSelectedOperation();
		tools.waitFor(() -> jobError.get() != null);
		assertTrue(tools.answered.contains("Kill Operation"));
		assertTrue(jobError.get().getMessage().contains("interrupted"), jobError.get().getMessage());

		// gone from the server, the operation stays listed as expired while retaining is on (the
		// second list shown from now on is read after the kill)
		waitForNewList(grid);
		waitForNewList(grid);
		assertTrue(mapReduce(grid) != null);

		// ... and is dropped when retaining is turned off
		Button retain = ToolsWindow.button(tab, "Retain Expired Ops for");
		retain.setSelection(false);
		retain.notifyListeners(SWT.Selection, new Event());
		tools.waitFor(() -> mapReduce(grid) == null);
		shell.dispose();
	}

	@Test
	void theFiltersBuildTheCurrentOpCommand() {
		tools = ToolsWindow.open(home);
		tools.connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
		Shell shell = new Shell(tools.display);
		shell.setLayout(new FillLayout());
		CurrentOperationsTab tab = CurrentOperationsTab.create(shell, tools.window, tools.connection, "shop", "orders");
		shell.open();
		tools.waitFor(() -> tab.collectionCombo.getSelectionIndex() > 0);

		// database and collection, slow operations only, without the insert type
		tab.showSlowOpsButton.setSelection(true);
		tab.setSlowOpsFromText("3 sec");
		tab.filterInsertItem.setSelection(false);
		Map<String, Object> command = tab.buildFilter().toDocument();
		assertEquals("shop.orders", command.get("ns"));
		assertEquals(new BasicDBObject("$gte", 3), command.get("secs_running"));
		assertEquals(new BasicDBObject("$nin", List.of("insert")), command.get("op"));

		// all collections of the database
		tab.collectionCombo.select(0);
		tab.showSlowOpsButton.setSelection(false);
		command = tab.buildFilter().toDocument();
		assertEquals("^\\Qshop.\\E", command.get("ns").toString());
		assertEquals(null, command.get("secs_running"));
		assertEquals(null, tab.captureState().get("collection"));

		// "Show Sys Ops" ignores the other filters and disables them
		Button sysOps = ToolsWindow.button(tab, "Show Sys Ops");
		sysOps.setSelection(true);
		sysOps.notifyListeners(SWT.Selection, new Event());
		assertEquals(Map.of("$all", true), tab.buildFilter().toDocument());
		assertTrue(!tab.databaseCombo.isEnabled() && !tab.operationTypeToolBar.isEnabled());
		shell.dispose();
	}
}
