package t3.utils.collectionview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.CreateViewOptions;

import app.utils.AppPaths;
import app.utils.ClipboardUtil;
import t3.dataman.mongodb.query.FieldCondition;
import t3.dataman.mongodb.query.QueryConnector;
import t3.dataman.mongodb.query.QueryTextFormatter;
import t3.dataman.ui.ToolsWindow;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.explain.view.ExplainView;
import t3.utils.tree.TreeNode;

/**
 * The jobs of the collection tab, opened from the connection tree of the main window on a
 * collection of the MongoDB stand-in: find with its options, paging, count, explain, copying the
 * query; editing documents; query history, bookmarks and the default query in the home folder;
 * the visual query builder; and the read-only tab of a view.
 */
class CollectionTabJobsTest {

	@TempDir
	Path home;

	ToolsWindow tools;
	MongoCollection<Document> orders;

	@BeforeEach
	void open() {
		tools = ToolsWindow.open(home);
		orders = tools.connection.getDatabase("shop").getCollection("orders");
		orders.insertMany(Arrays.asList(
				new Document("_id", 1).append("item", "pen").append("qty", 5),
				new Document("_id", 2).append("item", "ink").append("qty", 2),
				new Document("_id", 3).append("item", "cap").append("qty", 9),
				new Document("_id", 4).append("item", "pad").append("qty", 7),
				new Document("_id", 5).append("item", "pen").append("qty", 1)));
	}

	@AfterEach
	void close() {
		tools.close();
	}

	/** Double-clicks the node in the connection tree and gives the tab it opens, once its first run has ended. */
	private AppState openFromTree(String... path) {
		TreeNode connection = tools.node();
		connection.reload();
		org.eclipse.jface.viewers.TreeViewer viewer = tools.window.getDataManagerWindow().getViewer();
		viewer.refresh(connection);
		TreeNode node = tools.node(path);
		tools.waitFor(() -> {
			viewer.expandAll();
			viewer.setSelection(new StructuredSelection(node), true);
			return !viewer.getStructuredSelection().isEmpty();
		});
		tools.window.getDataManagerWindow().getTree().notifyListeners(SWT.MouseDoubleClick, new Event());
		AppState tab = (AppState) tools.window.getFolderComposite().getTabFolder().getSelection().getControl();
		settle(tab);
		return tab;
	}

	/** Waits until no job of the tab runs. */
	private void settle(AppState tab) {
		while (tools.display.readAndDispatch()) {
			// runs what the tab has queued, such as its first query
		}
		tools.waitFor(() -> !tab.loaderRunning);
		while (tools.display.readAndDispatch()) {
			// shows what the job has handed on
		}
	}

	private static List<Object> ids(AppState tab) {
		List<Object> ids = new ArrayList<>();
		for (Object document : tab.resultsView.getDocumentList().getDocuments()) {
			ids.add(((Document2) document).getFieldValue("_id"));
		}
		return ids;
	}

	private static <T> T find(Composite parent, Class<T> type) {
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control)) {
				return type.cast(control);
			}
			if (control instanceof Composite) {
				T found = find((Composite) control, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void findPagingCountExplainAndCopyQuery() {
		CollectionViewQueryPanel tab = (CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders");
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(tab));

		// the JSON and table views show the same documents
		tab.showJsonView();
		assertTrue(tab.resultsView.getTextView().getEditor().getViewer().getTextWidget().getText().contains("\"pad\""));
		tab.showTableView();
		assertEquals(5, find(tab.resultsView.getTableView(), org.eclipse.swt.widgets.Table.class).getItemCount());
		tab.showTreeView();

		// query, projection, sort, skip and limit
		tab.setQueryText("{ qty: { $gt: 1 } }");
		tab.setProjectionText("{ item: 1 }");
		tab.setSortText("{ qty: -1 }");
		tab.setSkipText(1);
		tab.setLimitText(2);
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);
		assertEquals(Arrays.asList(4, 1), ids(tab));
		Document2 first = (Document2) tab.resultsView.getDocumentList().getFirstDocument();
		assertFalse(first.hasField("qty"), "the projection leaves qty out");

		// count of the query (skip and limit applied)
		tab.runCount();
		settle(tab);
		assertEquals(2, tab.getTotalCount());

		// copy as a command
		tab.copyAsCommand();
		String command = ClipboardUtil.getText();
		assertTrue(command.startsWith("db.getCollection(\"orders\").find("), command);
		assertTrue(command.contains("$gt") && command.contains(".sort( { qty: -1 } )") && command.contains(".skip( 1 )")
				&& command.contains(".limit( 2 )"), command);

		// explain shows the plan of the query
		tab.explainQuery();
		ExplainView explain = find(tab, ExplainView.class);
		assertNotNull(explain);
		tools.waitFor(() -> !explain.getText().isEmpty());

		// paging through all documents, two a page, to the last page
		tab.setQueryText("{}");
		tab.setProjectionText("");
		tab.setSortText("");
		tab.setSkipText(0);
		tab.setLimitText(0);
		tab.setPageSize(2);
		tab.executeQuery(0, 2);
		settle(tab);
		assertEquals(Arrays.asList(1, 2), ids(tab));
		tab.goToPage(2, 2);
		settle(tab);
		assertEquals(Arrays.asList(3, 4), ids(tab));
		// the last page holds the last page size of documents
		tab.goToLastPage();
		settle(tab);
		assertEquals(Arrays.asList(4, 5), ids(tab));
		tab.goToPage(0, 2);
		settle(tab);
		assertEquals(Arrays.asList(1, 2), ids(tab));
	}

	@Test
	void editDocumentsAndTheReadOnlyLock() {
		tools.answer("Remove Documents", "OK");
		tools.answer("Read-Only", "OK");
		tools.answer("Remove Field", "OK");
		orders.insertOne(new Document("_id", 9).append("tags", Arrays.asList("a", null, "b", "c")));
		AppState tab = openFromTree("shop", "Collections", "orders");

		// removing two elements of one array keeps the others, null among them
		List<DocumentField> tags = ((t3.utils.document.ArrayField) document(tab, 9).getField("tags")).getElements();
		tab.resultsView.getTreeView().getTreeViewer().setSelection(new StructuredSelection(Arrays.asList(tags.get(0), tags.get(2))));
		tab.removeField();
		settle(tab);
		assertEquals(Arrays.asList(null, "c"), orders.find(new Document("_id", 9)).first().get("tags"));

		// add, edit, duplicate, set a value, remove
		tab.insertDocuments("{ _id: 6, item: \"box\", qty: 3 }");
		settle(tab);
		assertEquals("box", orders.find(new Document("_id", 6)).first().get("item"));

		Document2 six = document(tab, 6);
		tab.replaceDocument(six, "{ _id: 6, item: \"bag\", qty: 4 }");
		settle(tab);
		assertEquals("bag", orders.find(new Document("_id", 6)).first().get("item"));

		DocumentField qty = document(tab, 6).getField("qty");
		tab.setFieldValue(qty, FieldType.NUMBER_INT, 8);
		settle(tab);
		assertEquals(8, orders.find(new Document("_id", 6)).first().get("qty"));

		tab.resultsView.selectField(document(tab, 6), null);
		tab.cloneDocument();
		settle(tab);
		assertEquals(2, orders.countDocuments(new Document("item", "bag")));

		tab.resultsView.selectField(document(tab, 6), null);
		tab.deleteDocument();
		settle(tab);
		assertEquals(0, orders.countDocuments(new Document("_id", 6)));
		assertTrue(tools.answered.contains("Remove Documents"));

		// paste inserts the documents on the clipboard
		ClipboardUtil.copyText("{ _id: 7, item: \"tape\" }");
		tab.pasteDocuments();
		settle(tab);
		assertEquals(1, orders.countDocuments(new Document("_id", 7)));

		// copy a document and a value
		tab.resultsView.selectField(document(tab, 7), "item");
		tab.copy(app.utils.docsview.FieldDisplayMode.VALUE_AS_TEXT);
		assertEquals("tape", ClipboardUtil.getText());

		// the read-only lock refuses changes
		tab.setReadOnly(true);
		ClipboardUtil.copyText("{ _id: 8 }");
		tab.pasteDocuments();
		tab.insertDocument();
		settle(tab);
		assertEquals(0, orders.countDocuments(new Document("_id", 8)));
	}

	@Test
	void valueEditorsOfCodeAndDbRefGiveTheirValueBack() {
		tools.answer("Editor: ", "OK");
		orders.insertOne(new Document("_id", 20).append("code", new org.bson.types.Code("function () { return 1; }"))
				.append("ref", new com.mongodb.DBRef("orders", 1)));
		AppState tab = openFromTree("shop", "Collections", "orders");

		// (the stand-in server stores no code with scope, so that editor is not run here)
		for (String name : Arrays.asList("code", "ref")) {
			tab.resultsView.selectField(document(tab, 20), name);
			tab.editValue();
			settle(tab);
		}
		assertEquals(Arrays.asList("Editor: Code", "Editor: Database Reference (DBRef)"), tools.answered);
		Document stored = orders.find(new Document("_id", 20)).first();
		assertEquals(new org.bson.types.Code("function () { return 1; }"), stored.get("code"));
		com.mongodb.DBRef ref = (com.mongodb.DBRef) stored.get("ref");
		assertEquals("orders", ref.getCollectionName());
		assertEquals(1, ref.getId());
	}

	private static Document2 document(AppState tab, Object id) {
		for (Object document : tab.resultsView.getDocumentList().getDocuments()) {
			if (id.equals(((Document2) document).getFieldValue("_id"))) {
				return (Document2) document;
			}
		}
		throw new AssertionError("no document " + id + " shown");
	}

	@Test
	void historyBookmarksAndDefaultQueryAreKeptInTheHomeFolder() throws Exception {
		CollectionViewQueryPanel tab = (CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders");

		// a run is added to the history, which is searched and written to the home folder
		tab.setQueryText("{ item: \"ink\" }");
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);
		List<?> found = CollectionViewQueryPanel.queryHistory.search("ink");
		assertFalse(found.isEmpty());
		assertEquals("{ item: \"ink\" }", ((Bookmark) found.get(0)).getQuery());
		Path historyFile = AppPaths.resolve("query-history.settings");
		assertTrue(Files.readString(historyFile).contains("ink"));

		// a bookmark of the query is kept, used and removed
		Bookmark bookmark = tab.buildQueryState();
		assertTrue(CollectionViewQueryPanel.bookmarks.addBookmark(bookmark));
		assertTrue(Files.readString(AppPaths.resolve("bookmarks.settings")).contains("ink"));
		assertTrue(new BookmarkStore().getBookmarks().contains(bookmark));
		tab.setQueryText("{}");
		tab.applyQuery(bookmark);
		assertEquals("{ item: \"ink\" }", tab.getQueryText());
		assertTrue(CollectionViewQueryPanel.bookmarks.removeBookmark(bookmark));
		assertFalse(new BookmarkStore().getBookmarks().contains(bookmark));

		// the default query is set for this collection and given to the next tab on it; cleared,
		// the next tab starts with the empty query
		tab.saveDefaultQuery();
		CollectionViewQueryPanel next = (CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders");
		assertEquals("{ item: \"ink\" }", next.getQueryText());
		assertEquals(Arrays.asList(2), ids(next));
		next.clearDefaultQuery();
		assertEquals("{}", ((CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders")).getQueryText());

		// clearing the history empties it
		CollectionViewQueryPanel.queryHistory.clear();
		assertTrue(CollectionViewQueryPanel.queryHistory.search("ink").isEmpty());
	}

	@Test
	void visualQueryBuilderWritesAndRunsTheQuery() {
		CollectionViewQueryPanel tab = (CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders");
		if (!tab.queryBuilderShown) {
			tab.toggleQueryBuilder();
		}
		QueryTextFormatter builder = find(tab, QueryTextFormatter.class);
		assertNotNull(builder);
		assertTrue(builder.isVisible());

		// a condition taken from a field of the results, and a sort
		Document2 pen = document(tab, 1);
		builder.addCondition(pen.getField("item"));
		builder.addSort("qty", -1);
		builder.onValueChanged();
		assertTrue(tab.getQueryText().contains("item") && tab.getQueryText().contains("pen"), tab.getQueryText());
		assertTrue(tab.getSort().contains("qty"), tab.getSort());

		// an empty "or" group adds nothing to the query
		builder.getRootGroup().addSubGroup(QueryConnector.OR);
		builder.onCommit();
		settle(tab);
		assertEquals(Arrays.asList(1, 5), ids(tab));

		// "contains" looks for the text as it is written
		FieldCondition item = (FieldCondition) ToolsWindow.children(builder).stream().filter(c -> c instanceof FieldCondition).findFirst().get();
		item.setDocument(new DocumentField("item", FieldType.STRING, "p.n"));
		item.setOperator("contains");
		builder.onCommit();
		settle(tab);
		assertEquals(Arrays.asList(), ids(tab));
	}

	@Test
	void removingAConditionWithTheFocusInItsValueKeepsTheWindowOpen() {
		CollectionViewQueryPanel tab = (CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders");
		if (!tab.queryBuilderShown) {
			tab.toggleQueryBuilder();
		}
		QueryTextFormatter builder = find(tab, QueryTextFormatter.class);
		builder.addCondition(document(tab, 1).getField("item"));
		builder.addCondition(document(tab, 3).getField("qty"));
		builder.onValueChanged();
		FieldCondition qty = (FieldCondition) ToolsWindow.children(builder).stream()
				.filter(c -> c instanceof FieldCondition && "qty".equals(((FieldCondition) c).getFieldName())).findFirst().get();
		tools.window.getShell().forceActive();
		qty.focusEditor();
		while (tools.display.readAndDispatch()) {
			// moves the focus
		}
		assertTrue(ToolsWindow.children(qty).contains(tools.display.getFocusControl()));
		ToolItem remove = ToolsWindow.children(qty).stream().filter(c -> c instanceof ToolBar)
				.map(c -> ((ToolBar) c).getItem(0)).filter(i -> "Remove this condition".equals(i.getToolTipText())).findFirst().get();
		remove.notifyListeners(SWT.Selection, new Event());
		assertTrue(qty.isDisposed());
		assertFalse(tab.getQueryText().contains("qty"), tab.getQueryText());
		assertTrue(tab.getQueryText().contains("pen"), tab.getQueryText());
		assertFalse(tools.window.getShell().isDisposed());
	}

	@Test
	void parseErrorsProjectedResultsAndTheDefaultQueryOfAnotherCollection() {
		tools.answer("Parse Error", "OK");
		tools.answer("Read-Only", "OK");
		tools.connection.getDatabase("shop").getCollection("items").insertOne(new Document("_id", "x"));
		CollectionViewQueryPanel tab = (CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders");

		// a query or sort that does not parse is not run; the error is shown and the results stay
		tab.setQueryText("{ qty: ");
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);
		tab.setQueryText("{}");
		tab.setSortText("{ qty: ");
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);
		assertEquals(2, tools.answered.stream().filter("Parse Error"::equals).count());
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), ids(tab));
		assertFalse(tab.loaderRunning);

		// nor does an update of the documents that it finds run on every document
		tab.setSortText("");
		tab.setQueryText("{ qty: ");
		tab.updateDocuments(null, "{ $set: { x: 1 } }");
		settle(tab);
		assertEquals(3, tools.answered.stream().filter("Parse Error"::equals).count());
		assertEquals(0, orders.countDocuments(new Document("x", 1)));

		// documents read with a projection are partial and cannot be written back
		tab.setQueryText("{}");
		tab.setProjectionText("{ item: 1 }");
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);
		ClipboardUtil.copyText("{ _id: 10 }");
		tab.pasteDocuments();
		settle(tab);
		assertEquals(0, orders.countDocuments(new Document("_id", 10)));

		// the default query of one collection is not given to another
		tab.setProjectionText("");
		tab.setQueryText("{ qty: 5 }");
		tab.saveDefaultQuery();
		assertEquals("{}", ((CollectionViewQueryPanel) openFromTree("shop", "Collections", "items")).getQueryText());
		assertEquals("{ qty: 5 }", ((CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders")).getQueryText());
	}

	@Test
	void historyKeepsARunOnceAndSearchesEveryPart() {
		CollectionViewQueryPanel tab = (CollectionViewQueryPanel) openFromTree("shop", "Collections", "orders");
		QueryHistory history = CollectionViewQueryPanel.queryHistory;
		history.clear();

		tab.setQueryText("{ item: \"pen\" }");
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);
		tab.setQueryText("{}");
		tab.setSortText("{ qty: -1 }");
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);
		// the same query again moves to the end instead of being kept twice
		tab.setQueryText("{ item: \"pen\" }");
		tab.setSortText("{}");
		tab.executeQuery(0, tab.getPageSize());
		settle(tab);

		List<?> all = history.search("");
		assertEquals(2, all.size(), all.stream().map(b -> ((Bookmark) b).describe()).collect(Collectors.toList()).toString());
		assertEquals("{ item: \"pen\" }", ((Bookmark) all.get(1)).getQuery());
		// the sort is searched as well as the query
		List<?> bySort = history.search("qty: -1");
		assertEquals(1, bySort.size());
		assertEquals("{ qty: -1 }", ((Bookmark) bySort.get(0)).getSort());
		assertTrue(history.search("nothing like it").isEmpty());
	}

	@Test
	void viewTabShowsTheDocumentsOfAViewReadOnly() {
		tools.answer("Read-Only", "OK");
		tools.connection.getDatabase("shop").createView("pens", "orders",
				Arrays.asList(new Document("$match", new Document("item", "pen"))), new CreateViewOptions());
		AppState tab = openFromTree("shop", "Views", "pens");
		assertEquals(Arrays.asList(1, 5), ids(tab));
		assertTrue(tab.isReadOnly());
		ClipboardUtil.copyText("{ _id: 9, item: \"pen\" }");
		tab.pasteDocuments();
		settle(tab);
		assertEquals(0, orders.countDocuments(new Document("_id", 9)));
		List<String> names = tools.window.getFolderComposite().getTabFolder().getItems().length > 0
				? Arrays.stream(tools.window.getFolderComposite().getTabFolder().getItems()).map(i -> i.getText())
						.collect(Collectors.toList())
				: new ArrayList<>();
		assertTrue(names.stream().anyMatch(n -> n.contains("pens")), names.toString());
	}
}
