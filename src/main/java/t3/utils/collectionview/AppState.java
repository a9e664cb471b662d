package t3.utils.collectionview;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.AuthContext;
import app.utils.ClipboardUtil;
import app.utils.EditorContext;
import app.utils.ErrorConsumer;
import app.utils.NamedThread;
import app.utils.QueryResultModel;
import app.utils.SerializationMode;
import app.utils.docsview.ContextMenu;
import app.utils.docsview.DocumentEditing;
import app.utils.docsview.DocumentFetcher;
import app.utils.docsview.DocumentTree;
import app.utils.docsview.EditorActions;
import app.utils.docsview.FetchJob;
import app.utils.docsview.FieldDisplayMode;
import app.utils.docsview.GridListener;
import app.utils.docsview.PageCache;
import app.utils.docsview.PageSizes;
import app.utils.docsview.ResultScope;
import app.utils.docsview.ResultsGrid;
import app.utils.docsview.ValueDisplayMode;
import t3.dataman.history.HistoryItem;
import t3.dataman.ui.DatabaseInfoBar;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson2.JsonParser2;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionManager2;
import t3.utils.docsview.editors.CodeEditorDialog;
import t3.utils.docsview.editors.CodeWithScopeEditorDialog;
import t3.utils.docsview.editors.DbRefEditorDialog;
import t3.utils.docsview.values.ValueControlFactory;
import t3.utils.docsview.values.ValueEditorDialog;
import t3.utils.document.ArrayField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.FieldType;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.TabLevel;
import t3.utils.gui.TabPlacement;
import t3.utils.gui.TabType;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.json.JsonParseException;
import t3.utils.json.format.JsonFormatter;
import t3.utils.jsoneditor.JsonEditorDialog;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * The base of a collection tab: the connection, database and collection it shows, the navigation
 * bar with paging, the results grid, and the jobs that read pages of documents. It carries out the
 * commands of the result views: viewing, editing, inserting, duplicating, updating and removing
 * documents and fields, and copying them to the clipboard. Subclasses add the query inputs.
 */
public abstract class AppState extends BaseComposite implements EditorActions, GridListener {
	private static final String VIEW_TYPE_KEY = "results.viewType";
	private static final String CONNECTION_KEY = "connection.id";

	protected final SearchHost searchHost;
	private Connection3 connection;
	public String database;
	protected String collectionName;
	protected int pageSize;
	/** The result position of the first document on screen. */
	protected int currentSkip;
	protected final PageCache pageCache = new PageCache();
	protected final DocumentFetcher jobFactory = new DocumentFetcher();
	protected boolean loaderRunning;
	protected boolean showProgress;
	protected boolean cancellable;
	protected ResultsGrid resultsView;
	protected ResultsGrid documentsView;
	protected EditorActions resultsController = this;
	protected AuthContext viewSettings = new AuthContext();
	protected DatabaseInfoBar navigationBar;
	protected DatabaseInfoBar infoBar;
	protected ToolBar navigationToolBar;
	protected Composite resultBarComposite;
	protected Composite resultToolBarComposite;
	protected ToolItem queryToolItem;
	protected ToolItem optionsToolItem;
	protected Label statusLabel;
	protected Image transferImage = ImageLoader.getImage("/t3/utils/fc/16x16/transfer.png");
	/** The query whose documents are on screen. */
	protected CollectionSource resultSource;
	protected TabType activeTab;
	protected TabLevel tabLevel;
	public FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;
	public TabPlacement placement;
	/** The input a search starts from: the query box. */
	protected final String searchField = "query";

	private boolean readOnly;
	private FetchJob activeJob;
	private int pendingPage = -1;
	private int totalCount = -1;
	private boolean initialRunDone;
	private final List<Runnable> readyTasks = new ArrayList<>();
	private ToolItem firstPageItem;
	private ToolItem previousPageItem;
	private ToolItem nextPageItem;
	private Combo pageSizeCombo;
	private Label rangeLabel;
	private Label countLabel;
	private ToolItem[] documentItems = new ToolItem[0];

	protected AppState(Composite parent, int style, SearchHost host, Connection3 connection) {
		super(parent, style);
		this.searchHost = host;
		this.connection = connection;
		this.pageSize = AppSettings.getInstance().getPageSize();
		addDisposeListener(e -> {
			if (activeJob != null) {
				activeJob.cancel();
			}
			if (resultSource != null) {
				resultSource.close();
			}
		});
	}

	// ---------------------------------------------------------------- what the tab shows

	public Connection3 getConnection() {
		return connection;
	}

	public Connection3 getCurrentConnection() {
		return connection;
	}

	public void setConnection(Connection3 connection) {
		this.connection = connection;
		updateInfoBar();
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
		updateInfoBar();
	}

	public String getCollection() {
		return collectionName;
	}

	public String getCollectionName() {
		return collectionName;
	}

	public void setCollection(String collectionName) {
		this.collectionName = collectionName;
		updateInfoBar();
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize > 0 ? pageSize : AppSettings.getInstance().getPageSize();
		if (pageSizeCombo != null && !pageSizeCombo.isDisposed()) {
			pageSizeCombo.setText(Integer.toString(this.pageSize));
		}
	}

	/** Applies the settings of a new tab; a read-only tab starts locked. */
	protected void initDefaults() {
		setPageSize(AppSettings.getInstance().getPageSize());
		viewSettings.setReadOnly(isReadOnly());
	}

	/** Runs the query once the tab is complete and has a connection. */
	@Override
	public void initialize() {
		super.initialize();
		if (!initialRunDone && connection != null && !isDisposed()) {
			initialRunDone = true;
			runLater(() -> executeQuery(0, pageSize));
		}
	}

	/** Runs the task once the tab has its connection (at once when it has one). */
	protected void runWhenReady(Runnable task) {
		if (connection != null) {
			runLater(task);
		} else {
			readyTasks.add(task);
		}
	}

	// ---------------------------------------------------------------- the query, in the subclass

	public abstract ToolBar getToolBar();

	public ToolBar getMainToolBar() {
		return getToolBar();
	}

	public abstract void executeQuery(int pageIndex, int pageSize);

	public abstract void runQuery(int pageIndex, int pageSize, boolean saveQuery);

	public void runQuery(int pageIndex, int pageSize) {
		runQuery(pageIndex, pageSize, true);
	}

	/** Runs the find from the first page; field is the input the search was started from. */
	public void searchFrom(String field, int pageIndex) {
		executeQuery(pageIndex, pageSize);
	}

	public abstract String getQueryText();

	protected abstract String getQueryJson();

	protected abstract String getProjection();

	public abstract String getSort();

	public abstract int getSkip();

	public abstract int getLimit();

	public abstract FetchJob createFetchJob(boolean useCurrentValues, ErrorConsumer parseErrorHandler) throws Exception;

	protected abstract void applyQuery(HistoryItem item);

	protected void applyHistoryItem(HistoryItem item) {
		applyQuery(item);
	}

	/** The query the inputs give, as the query code and explain use it. */
	protected CollectionSource buildSource() {
		CollectionQuery query = CollectionQuery.forCollection(connection, database, collectionName);
		try {
			query.withQuery(getQueryText(), getProjection()).withSort(getSort());
		} catch (JsonParseException e) {
			Logger.debug(e, "The query inputs do not parse");
		}
		return query.withSkip(getSkip()).withLimit(getLimit());
	}

	/** Shows the query of a source in the inputs; the tab's inputs keep the query they ran. */
	protected void applyCollectionSource(CollectionSource source) {
	}

	/** Brings the query editor up to date with the query inputs. */
	protected void refreshEditor() {
		updateQueryBuilderState();
	}

	protected boolean hasQueryBar() {
		return false;
	}

	/** Shows or hides the visual query builder. */
	public void toggleQueryBuilder() {
		updateQueryBuilderState();
	}

	public void updateQueryBuilderState() {
		notifyStateChanged();
	}

	/** Counts the documents of the query. */
	public void runCount() {
		if (loaderRunning) {
			DialogUtils.openInformation(getShell(), "Busy", "Previous operation still running!");
			return;
		}
		try {
			FetchJob job = createFetchJob(true, (error, context, input) -> handleException((Exception) error));
			setControlsEnabled(false);
			runJob(job);
			startProgress("Counting documents", false, false);
		} catch (Exception e) {
			handleException(e);
		}
	}

	/** Shows the number of documents the count found. */
	public void showCount(long count) {
		totalCount = (int) Math.min(Integer.MAX_VALUE, count);
		setStatus("Count: " + count + (count == 1 ? " document" : " documents"));
		if (countLabel != null && !countLabel.isDisposed()) {
			countLabel.setText(count + (count == 1 ? " document" : " documents"));
			countLabel.getParent().layout();
		}
	}

	// ---------------------------------------------------------------- building the tab

	/** Builds the bar above the query: the connection info, paging and the document tools. */
	protected void createNavigationBar(Composite parent) {
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		bar.setLayout(LayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).spacing(5, 0).extendedMargins(0, 5, 2, 2).create());
		createEditor(bar);
		if (navigationBar == null) {
			navigationBar = infoBar;
		}
		updateInfoBar();
		navigationToolBar = new ToolBar(bar, SWT.FLAT | SWT.RIGHT);
		navigationToolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
		createRefreshItems();
		pageSizeCombo = new Combo(bar, SWT.DROP_DOWN);
		for (int size : PageSizes.VALUES) {
			pageSizeCombo.add(Integer.toString(size));
		}
		pageSizeCombo.setText(Integer.toString(pageSize));
		pageSizeCombo.setToolTipText("Sets the number of documents to show per page");
		pageSizeCombo.addListener(SWT.Selection, e -> applyPageSize());
		pageSizeCombo.addListener(SWT.DefaultSelection, e -> applyPageSize());
		resultBarComposite = new Composite(bar, SWT.NONE);
		resultBarComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
		resultToolBarComposite = resultBarComposite;
	}

	/** Builds the connection info of the tab. */
	protected void createEditor(Composite parent) {
		navigationBar = DatabaseInfoBar.createCollection(parent);
	}

	private void updateInfoBar() {
		if (navigationBar == null || navigationBar.isDisposed()) {
			return;
		}
		if (connection != null) {
			navigationBar.setHost(connection.getHost());
			if (connection.getUser() != null) {
				navigationBar.setUser(connection.getUser().getName());
			}
		}
		if (database != null) {
			navigationBar.setDatabase(database);
		}
		if (collectionName != null) {
			navigationBar.setCollection(collectionName);
		}
		navigationBar.layout(true, true);
	}

	/** Adds the paging items (first, previous and next page) to the navigation tool bar. */
	protected void createRefreshItems() {
		firstPageItem = pagingItem("/t3/utils/fc/docsview/16x16/rewind_tz.png", "Show first page of results", () -> goToPage(0, pageSize));
		previousPageItem = pagingItem("/t3/utils/fc/docsview/16x16/arrow_left_tz.png", "Show previous page of results",
				() -> goToPage(Math.max(0, currentSkip - pageSize), pageSize));
		nextPageItem = pagingItem("/t3/utils/fc/docsview/16x16/arrow_right_tz.png", "Show next page of results",
				() -> goToPage(currentSkip + pageSize, pageSize));
	}

	private ToolItem pagingItem(String image, String tooltip, Runnable action) {
		ToolItem item = new ToolItem(navigationToolBar, SWT.PUSH);
		item.setImage(ImageLoader.getImage(image));
		item.setToolTipText(tooltip);
		item.addListener(SWT.Selection, e -> action.run());
		item.setEnabled(false);
		return item;
	}

	private void applyPageSize() {
		try {
			int size = Integer.parseInt(pageSizeCombo.getText().trim());
			if (size > 0 && size != pageSize) {
				pageSize = size;
				goToPage(currentSkip, pageSize);
			}
		} catch (NumberFormatException e) {
			pageSizeCombo.setText(Integer.toString(pageSize));
		}
	}

	/** The item that locks the tab against changes. */
	protected ToolItem createReadOnlyLockItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.CHECK);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/lock.png"));
		item.setToolTipText("Read-only: lock this tab against changes to documents");
		return item;
	}

	/** The drop-down item of the commands on all documents of the collection. */
	protected ToolItem createBulkActionItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/remove_all_tz.png"));
		item.setToolTipText("Remove all documents in the collection");
		Menu menu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> menu.dispose());
		MenuItem removeAll = new MenuItem(menu, SWT.PUSH);
		removeAll.setText("Remove All Documents in Collection...");
		removeAll.addListener(SWT.Selection, e -> deleteAllDocuments());
		item.addListener(SWT.Selection, e -> {
			if (e.detail == SWT.ARROW) {
				org.eclipse.swt.graphics.Rectangle r = item.getBounds();
				menu.setLocation(toolBar.toDisplay(r.x, r.y + r.height));
				menu.setVisible(true);
			} else {
				deleteAllDocuments();
			}
		});
		item.setEnabled(false);
		return item;
	}

	/** The items of the document commands, which a read-only tab disables. */
	protected void registerDocumentActions(ToolItem add, ToolItem remove, ToolItem edit, ToolItem update) {
		documentItems = new ToolItem[] { add, remove, edit, update };
	}

	/** Builds the bar above the results: the range of documents shown and the view chooser. */
	protected void createResultsHeader(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);
		header.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		header.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).extendedMargins(5, 5, 2, 2).create());
		rangeLabel = new Label(header, SWT.NONE);
		rangeLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		rangeLabel.setText("No documents");
		ToolBar views = new ToolBar(header, SWT.FLAT | SWT.RIGHT);
		viewItem(views, "Tree View", "Show results as a tree (Ctrl+Alt+1)", ViewConfig.TREE_VIEW);
		viewItem(views, "Table View", "Show results as a table (Ctrl+Alt+2)", ViewConfig.TABLE_VIEW);
		viewItem(views, "JSON View", "Show results as JSON (Ctrl+Alt+3)", ViewConfig.JSON_VIEW);
		ToolItem display = new ToolItem(views, SWT.DROP_DOWN);
		display.setText("Values");
		display.setToolTipText("How values are shown: in full, compact or at their width");
		Menu displayMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> displayMenu.dispose());
		for (ValueDisplayMode mode : ValueDisplayMode.values()) {
			MenuItem modeItem = new MenuItem(displayMenu, SWT.RADIO);
			modeItem.setText(mode.getDescription());
			modeItem.setSelection(mode == AppSettings.getInstance().getValueDisplayMode());
			modeItem.addListener(SWT.Selection, e -> {
				if (modeItem.getSelection()) {
					resultsView.setValueDisplayMode(mode);
				}
			});
		}
		display.addListener(SWT.Selection, e -> {
			org.eclipse.swt.graphics.Rectangle r = display.getBounds();
			displayMenu.setLocation(views.toDisplay(r.x, r.y + r.height));
			displayMenu.setVisible(true);
		});
		ToolItem find = new ToolItem(views, SWT.PUSH);
		find.setText("Find");
		find.setToolTipText("Find text in the table view");
		find.addListener(SWT.Selection, e -> showFindBar());
	}

	private void viewItem(ToolBar bar, String text, String tooltip, ViewConfig type) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		item.setToolTipText(tooltip);
		item.addListener(SWT.Selection, e -> showView(type));
	}

	/** Shows the find bar of the table view. */
	public void showFindBar() {
		showView(ViewConfig.TABLE_VIEW);
		resultsView.getTableView().setBarVisible(true);
	}

	/** Builds the status line below the results. */
	protected void createResultsFooter(Composite parent) {
		documentsView = resultsView;
		Composite footer = new Composite(parent, SWT.NONE);
		footer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		footer.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).extendedMargins(5, 5, 2, 2).create());
		statusLabel = new Label(footer, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		countLabel = new Label(footer, SWT.NONE);
		countLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
	}

	/** Shows the results as a tree, else as a table. */
	protected void setTreeView(boolean treeView) {
		ViewConfig mode = AppSettings.getInstance().getResultViewMode();
		showView(treeView ? ViewConfig.TREE_VIEW : mode == ViewConfig.JSON_VIEW ? mode : ViewConfig.TABLE_VIEW);
	}

	private void showView(ViewConfig type) {
		resultsView.setViewType(type);
		notifyStateChanged();
	}

	public boolean isTextViewActive() {
		return resultsView != null && resultsView.isTextViewActive();
	}

	/** Enables the document commands as the lock and the results allow. */
	protected void updateToolBar() {
		boolean writable = !isReadOnly() && (resultSource == null || !resultSource.isReadOnly());
		for (ToolItem item : documentItems) {
			if (!TabFolderUtils.isNullOrDisposed(item) && !writable) {
				item.setEnabled(false);
			}
		}
	}

	protected void setStatus(String text) {
		if (statusLabel != null && !statusLabel.isDisposed()) {
			statusLabel.setText(text == null ? "" : text);
		}
	}

	protected void startProgress(String text, boolean indeterminate, boolean canCancel) {
		setStatus(text + "...");
		showProgress = true;
	}

	public void setControlsEnabled(boolean enabled) {
		if (!TabFolderUtils.isNullOrDisposed(firstPageItem)) {
			firstPageItem.setEnabled(enabled && currentSkip > 0);
			previousPageItem.setEnabled(enabled && currentSkip > 0);
			nextPageItem.setEnabled(enabled && !isEOF() && !pageCache.isEmpty());
		}
		if (!TabFolderUtils.isNullOrDisposed(pageSizeCombo)) {
			pageSizeCombo.setEnabled(enabled);
		}
	}

	// ---------------------------------------------------------------- running jobs and paging

	/** Ends what the last run left open, before a new query runs. */
	protected void prepareRun() {
		if (activeJob != null) {
			activeJob.cancel();
		}
		if (resultSource != null) {
			resultSource.close();
		}
	}

	protected void clearResults() {
		pageCache.clear();
		totalCount = -1;
	}

	protected void runJob(FetchJob job) {
		activeJob = job;
		loaderRunning = true;
		job.start();
	}

	public FetchJob getActiveSelection() {
		return activeJob;
	}

	/** Documents a job has read; complete says that they reach the end of the results. */
	public void onResult(QueryResultModel result, boolean complete) {
		resultSource = result.getSource();
		pageCache.add(result.getOffset(), result.getResultSet().getDocuments(), complete);
		if (complete) {
			totalCount = pageCache.getLastIndex() + 1;
		}
		setResult(result, false);
	}

	/** Shows the page of a result. */
	public void setResult(QueryResultModel result, boolean preserveSkip) {
		int page = pendingPage >= 0 && pendingPage <= result.getOffset() ? pendingPage : result.getOffset();
		pendingPage = -1;
		displayPage(page, pageSize);
		if (countLabel != null && !countLabel.isDisposed()) {
			countLabel.setText(result.getFormattedDuration());
			countLabel.getParent().layout();
		}
	}

	public void onJobFailed(String labelText, Throwable innerException) {
		setStatus(labelText + " failed");
		if (innerException instanceof Exception) {
			handleException((Exception) innerException);
		} else {
			DialogUtils.openError(getShell(), labelText, innerException);
		}
	}

	public void onJobFinished() {
		loaderRunning = false;
		showProgress = false;
		cancellable = false;
		activeJob = null;
		if (isDisposed()) {
			return;
		}
		setControlsEnabled(true);
		if (statusLabel != null && !statusLabel.isDisposed() && statusLabel.getText().endsWith("...")) {
			setStatus("");
		}
	}

	/** Shows the read documents of a page and returns how many there are. */
	protected int displayPage(int offset, int length) {
		List<Document2> documents = pageCache.get(offset, length);
		DocumentList list = DocumentList.create(collectionName);
		list.addAll(documents);
		currentSkip = offset;
		resultsView.showDocuments(list);
		if (rangeLabel != null && !rangeLabel.isDisposed()) {
			rangeLabel.setText(documents.isEmpty() ? "No documents"
					: "Documents " + (offset + 1) + " to " + (offset + documents.size()));
			rangeLabel.getParent().layout();
		}
		setControlsEnabled(!loaderRunning);
		updateToolBar();
		return documents.size();
	}

	protected void goToPage(int index, int size) {
		pendingPage = index;
		requestPage(index, size);
	}

	public void requestPage(int pageIndex, int pageSize) {
		pendingPage = pageIndex;
		executeQuery(pageIndex, pageSize);
	}

	/** The number of documents the query gives, when known; -1 otherwise. */
	public int getTotalCount() {
		return totalCount;
	}

	/** Whether every document of the query is read. */
	protected boolean isFullyLoaded() {
		return pageCache.isComplete() && pageCache.getFirstIndex() == 0;
	}

	/** Whether the query's cursor is open, so that more documents can be read from it. */
	protected boolean hasOpenCursor() {
		return resultSource != null && resultSource.hasCursor();
	}

	/** Whether the page on screen is the last one. */
	protected boolean isEOF() {
		return pageCache.isComplete() && currentSkip + pageSize > pageCache.getLastIndex();
	}

	public void refresh() {
		reloadResults(false);
	}

	public void reloadAll() {
		reloadResults(false);
	}

	/** Runs the query again for the page on screen (the first page with resetPageIndex). */
	public void reloadResults(boolean resetPageIndex) {
		runQuery(resetPageIndex ? 0 : currentSkip, pageSize, false);
	}

	public void refreshResults() {
		reloadResults(false);
	}

	/** Brings the view up to date (for example when it is shown again). */
	public void refreshView2() {
		refreshResults();
	}

	protected void showResults() {
		if (resultsView != null && !resultsView.isDisposed()) {
			resultsView.setFocus();
		}
	}

	/** This tab became the active one. */
	public void activate() {
		tabLevel = TabLevel.TOP_LEVEL_TAB;
	}

	protected void handleException(Exception e) {
		Logger.warn(e);
		DialogUtils.openError(getShell(), "Error", e);
	}

	public void resetColumns() {
		resultsView.getTableView().resetColumns();
	}

	/** Adds a column for a field name to the table view. */
	public void addColumn() {
		InputDialog dialog = new InputDialog(getShell(), "Add Column", "Name of the field to show as a column:", "", null);
		if (dialog.open() == Window.OK && !dialog.getValue().trim().isEmpty()) {
			resultsView.getTableView().addColumn(dialog.getValue().trim(), FieldType.STRING);
		}
	}

	// ---------------------------------------------------------------- session state

	/** The connection, to find it again when the tab is restored. */
	protected void saveConnection(State state) {
		if (connection != null) {
			state.set(CONNECTION_KEY, connection.getId().toString());
		}
	}

	/**
	 * Opens the connection a restored tab was saved with, off the UI thread; then gives it to
	 * callback, runs what waited for it and runs the query.
	 */
	protected void restoreConnection(State state, Consumer<Connection3> callback) {
		Object id = state.get(CONNECTION_KEY);
		Connection2 spec = id == null ? null : ConnectionManager2.getInstance().findConnection(id.toString());
		if (spec == null) {
			Logger.warn("The connection of the restored tab {} is gone", collectionName);
			return;
		}
		new NamedThread(() -> {
			try {
				Connection3 opened = ConnectionManager2.getInstance().getConnector().connect(spec);
				runLater(() -> {
					setConnection(opened);
					callback.accept(opened);
					List<Runnable> tasks = new ArrayList<>(readyTasks);
					readyTasks.clear();
					tasks.forEach(Runnable::run);
					initialRunDone = true;
					executeQuery(currentSkip, pageSize);
				});
			} catch (Exception e) {
				Logger.warn(e, "Could not open the connection of the restored tab {}", collectionName);
			}
		}, "restore-connection").start();
	}

	/** The query inputs; the subclass stores them. */
	protected void saveState(State state) {
	}

	protected void restoreState(State state) {
	}

	protected void saveQuery(State state) {
		saveState(state);
	}

	protected void restoreQuery(State state) {
		restoreState(state);
	}

	protected void saveQueryState(State state) {
		saveConnection(state);
		saveResults(state);
	}

	/** How the results are shown. */
	protected void saveResults(State state) {
		if (resultsView != null) {
			state.set(VIEW_TYPE_KEY, resultsView.getViewType().name());
		}
		state.set("pageSize", pageSize);
	}

	protected void restoreResults(State state) {
		Object type = state.get(VIEW_TYPE_KEY);
		if (type != null && resultsView != null) {
			resultsView.setViewType(ViewConfig.valueOf(type.toString()));
		}
		if (state.get("pageSize") instanceof Integer) {
			setPageSize((Integer) state.get("pageSize"));
		}
	}

	public void markStateDirty() {
		notifyStateChanged();
	}

	// ---------------------------------------------------------------- menus and selection

	@Override
	public void fillMenu(Menu menu, ContextMenu context) {
		createPopupMenu(menu, context);
	}

	/** Fills the context menu of the results for the selection. */
	protected void createPopupMenu(Menu menu, ContextMenu context) {
		fillContextMenu(menu, context);
	}

	protected void fillContextMenu(Menu menu, ContextMenu cm) {
		item(menu, "&View Document\tF3", cm.canViewDocument(), this::viewDocument);
		item(menu, "&Edit Document...\tCtrl+J", cm.canEditDocument(), this::editDocument);
		item(menu, "D&uplicate Document\tCtrl+D", cm.canDuplicate(), this::duplicateDocuments);
		item(menu, "&Insert Document...", cm.canInsert(), this::insertDocument);
		item(menu, "&Paste Document(s)\tCtrl+V", cm.canPaste(), this::pasteDocuments);
		item(menu, "&Remove Document(s)\tDel", cm.canDeleteDocuments(), this::deleteDocuments);
		new MenuItem(menu, SWT.SEPARATOR);
		item(menu, "Edit &Value...", cm.canEditValue(), this::editValue);
		item(menu, "Set Value to &null", cm.canSetNull(), this::setFieldNull);
		item(menu, "&Add Field...\tCtrl+K", cm.canInsertField(), this::insertField);
		item(menu, "Re&name Field...", cm.canRenameField(), this::renameField);
		item(menu, "Remove &Field(s)", cm.canRemoveField(), this::deleteFields);
		new MenuItem(menu, SWT.SEPARATOR);
		item(menu, "Copy Value As &Text\tCtrl+C", cm.canCopyValue(), () -> copy(FieldDisplayMode.VALUE_AS_TEXT));
		item(menu, "Copy Value", cm.canCopyValue(), () -> copy(FieldDisplayMode.VALUE));
		item(menu, "Copy Fiel&d\tCtrl+Alt+C", cm.canCopyValue(), () -> copy(FieldDisplayMode.FIELD));
		item(menu, "Copy Field Na&me\tCtrl+Alt+Shift+C", cm.canCopyValue(), () -> copy(FieldDisplayMode.FIELD_NAME));
		item(menu, "&Copy Document(s)\tCtrl+Shift+C", cm.canCopyDocument() || cm.canCopyDocuments(), this::copyDocuments);
		new MenuItem(menu, SWT.SEPARATOR);
		item(menu, "&Update...\tCtrl+U", cm.canUpdate(), () -> updateDocuments(false));
		item(menu, "Remove All Documents...", cm.canDeleteAll(), this::deleteAllDocuments);
		new MenuItem(menu, SWT.SEPARATOR);
		item(menu, "Re&fresh\tCtrl+R", true, this::refresh);
	}

	private static void item(Menu menu, String text, boolean enabled, Runnable action) {
		ActionMenuItem.create(text, menu, e -> action.run()).setEnabled(enabled);
	}

	/** What the selection of the results allows. */
	public ContextMenu getDocsView() {
		return resultsView.buildContext();
	}

	public ContextMenu getContextMenu() {
		return getDocsView();
	}

	@Override
	public void selectionChanged() {
		updateToolBar();
	}

	public void selectAll() {
		Control focus = getDisplay().getFocusControl();
		if (focus instanceof Text && isOwn(focus)) {
			((Text) focus).selectAll();
		} else {
			resultsView.selectAll();
		}
	}

	/** Whether a text input of this tab has the keyboard focus. */
	public boolean hasTextFocus() {
		Control focus = getDisplay().getFocusControl();
		return (focus instanceof Text || focus instanceof StyledText && ((StyledText) focus).getEditable()) && isOwn(focus);
	}

	private boolean isOwn(Control control) {
		for (Control c = control; c != null; c = c.getParent()) {
			if (c == this) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void showTreeView() {
		showView(ViewConfig.TREE_VIEW);
	}

	@Override
	public void showTableView() {
		showView(ViewConfig.TABLE_VIEW);
	}

	@Override
	public void showJsonView() {
		showView(ViewConfig.JSON_VIEW);
	}

	// ---------------------------------------------------------------- read-only lock

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		viewSettings.setReadOnly(readOnly);
		for (ToolItem item : documentItems) {
			if (!TabFolderUtils.isNullOrDisposed(item)) {
				item.setEnabled(!readOnly);
			}
		}
		notifyStateChanged();
	}

	/** Whether documents may be written; says why not when they may not. */
	protected boolean checkWritable() {
		if (isReadOnly()) {
			DialogUtils.openInformation(getShell(), "Read-Only", "This tab is read-only. Unlock it to change documents.");
			return false;
		}
		if (resultSource != null && resultSource.isReadOnly()) {
			DialogUtils.openInformation(getShell(), "Read-Only",
					"You're currently viewing a result set with projection.\n\nDocuments can't be changed here.");
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- the commands of the views

	@Override
	public void viewDocument() {
		List<Document2> documents = resultsView.getSelectedDocuments();
		if (documents.isEmpty()) {
			return;
		}
		JsonEditorDialog.edit(getShell(), this, "View Document", "Close", DocumentEditing.toJson(documents.get(0)));
	}

	@Override
	public void viewValue() {
		DocumentField field = resultsView.getSelectedField();
		if (field == null) {
			return;
		}
		JsonEditorDialog.edit(getShell(), this, "View Value: " + field.getPath(), "Close",
				new JsonFormatter(AppSettings.getInstance().getJsonIndent()).format(DocumentTree.jsonValue(field)));
	}

	@Override
	public void editDocument() {
		List<Document2> documents = resultsView.getSelectedDocuments();
		if (documents.isEmpty() || !checkWritable()) {
			return;
		}
		Document2 document = documents.get(0);
		String json = JsonEditorDialog.edit(getShell(), this, "Edit Document", "Save", DocumentEditing.toJson(document));
		if (json != null) {
			replaceDocument(document, json);
		}
	}

	@Override
	public void editDocument(int selectionStart, int selectionEnd) {
		editDocument();
	}

	/** Replaces the stored document by the one the JSON text gives. */
	public void replaceDocument(Document2 document, String json) {
		try {
			DocumentEditing.replace(collection(), document, json);
			reloadResults(false);
		} catch (Exception e) {
			handleException(e);
		}
	}

	@Override
	public void editValue() {
		editField();
	}

	/** Edits the value of the selected field in the editor of its type. */
	public void editField() {
		DocumentField field = resultsView.getSelectedField();
		if (field == null || field instanceof Document2 || !checkWritable()) {
			return;
		}
		EditorContext context = new EditorContext();
		ValueEditorDialog editor = null;
		if (field.getType() == FieldType.CODE) {
			editor = new CodeEditorDialog(getShell(), context);
		} else if (field.getType() == FieldType.CODE_WITH_SCOPE) {
			editor = new CodeWithScopeEditorDialog(getShell(), context);
		} else if (field.getType() == FieldType.DBREF) {
			editor = new DbRefEditorDialog(getShell(), context, new ValueControlFactory());
		}
		if (editor != null) {
			editor.setContent(field.getValue());
			if (editor.open() == Window.OK) {
				setValue(field, editor.getContent());
			}
			return;
		}
		String json = JsonEditorDialog.edit(getShell(), this, "Edit Value: " + field.getPath(), "Save", DocumentTree.jsonValue(field));
		if (json != null) {
			try {
				setValue(field, DocumentEditing.parseValue(json));
			} catch (JsonParseException e) {
				handleException(e);
			}
		}
	}

	/** Writes the value to the field in its document. */
	public void setValue(DocumentField field, Object value) {
		write(() -> DocumentEditing.setValue(collection(), field, value));
	}

	/** Makes a change to the collection, then shows the page again; an error is shown instead. */
	private void write(Write change) {
		try {
			change.run();
			reloadResults(false);
		} catch (Exception e) {
			handleException(e);
		}
	}

	/** A change to the collection. */
	private interface Write {
		void run() throws Exception;
	}

	private void update(Document2 document, DBObject change) {
		write(() -> DocumentEditing.change(collection(), document, change));
	}

	@Override
	public void setFieldValue(DocumentField field, FieldType type, Object value) {
		changeFieldType(field, type, value);
	}

	/** Gives the field a value of the type. */
	public void changeFieldType(DocumentField field, FieldType type, Object value) {
		if (checkWritable()) {
			setValue(field, value);
		}
	}

	@Override
	public void setFieldValueInList(DocumentField parent, List fields, int row, String name, FieldType type, Object value,
			ResultScope scope) {
		updateFieldValue(parent, fields, row, name, type, value, scope);
	}

	/** Sets the field name below parent (the document when it is null) in the document of row. */
	public void updateFieldValue(DocumentField element, List path, int level, String value, FieldType type, Object originalValue,
			ResultScope scope) {
		if (element == null || !checkWritable()) {
			return;
		}
		String prefix = element instanceof Document2 ? "" : element.getPath() + ".";
		update(element.getDocument(), new BasicDBObject("$set", new BasicDBObject(prefix + value, originalValue)));
	}

	/** Renames the field. */
	public void setFieldName(DocumentField field, String name) {
		if (!checkWritable() || field.getParent() instanceof ArrayField) {
			return;
		}
		write(() -> DocumentEditing.rename(collection(), field, name));
	}

	@Override
	public void renameField() {
		DocumentField field = resultsView.getSelectedField();
		if (field == null || field instanceof Document2 || !checkWritable()) {
			return;
		}
		InputDialog dialog = new InputDialog(getShell(), "Rename Field", "New name of " + field.getPath() + ":", field.getName(),
				text -> text.trim().isEmpty() ? "The name is empty" : null);
		if (dialog.open() == Window.OK) {
			setFieldName(field, dialog.getValue().trim());
		}
	}

	@Override
	public void insertField() {
		addField();
	}

	@Override
	public void insertArrayValue() {
		addField();
	}

	/** Adds a field (or, for an array, an element) with a value to the selected document or object. */
	public void addField() {
		DocumentField target = resultsView.getSelectedField();
		if (target == null || !checkWritable()) {
			return;
		}
		boolean array = target instanceof ArrayField || target.getParent() instanceof ArrayField;
		DocumentField container = target instanceof Document2 || target instanceof ArrayField || target.getType() == FieldType.OBJECT
				? target : target.getParent();
		String name = null;
		if (!array) {
			InputDialog nameDialog = new InputDialog(getShell(), "Add Field", "Name of the new field:", "",
					text -> text.trim().isEmpty() ? "The name is empty" : null);
			if (nameDialog.open() != Window.OK) {
				return;
			}
			name = nameDialog.getValue().trim();
		}
		InputDialog valueDialog = new InputDialog(getShell(), array ? "Add Array Value" : "Add Field",
				"Value (JSON, for example \"text\", 5 or { a: 1 }):", "\"\"", null);
		if (valueDialog.open() != Window.OK) {
			return;
		}
		try {
			Object value = DocumentEditing.parseValue(valueDialog.getValue());
			if (array) {
				DocumentField list = target instanceof ArrayField ? target : target.getParent();
				update(target.getDocument(), new BasicDBObject("$push", new BasicDBObject(list.getPath(), value)));
			} else {
				String prefix = container instanceof Document2 ? "" : container.getPath() + ".";
				update(target.getDocument(), new BasicDBObject("$set", new BasicDBObject(prefix + name, value)));
			}
		} catch (JsonParseException e) {
			handleException(e);
		}
	}

	/** Sets the selected fields to null. */
	public void setFieldNull() {
		if (!checkWritable()) {
			return;
		}
		for (DocumentField field : resultsView.getSelectedFields()) {
			update(field.getDocument(), new BasicDBObject("$set", new BasicDBObject(field.getPath(), null)));
		}
	}

	@Override
	public void deleteFields() {
		removeField();
	}

	@Override
	public void deleteArrayElements() {
		removeField();
	}

	/** Removes the selected fields (or array elements) from their documents. */
	public void removeField() {
		List<DocumentField> fields = resultsView.getSelectedFields();
		if (fields.isEmpty() || !checkWritable()) {
			return;
		}
		if (!DialogUtils.openConfirm(getShell(), "Remove Field", "Remove " + (fields.size() == 1 ? fields.get(0).getPath()
				: fields.size() + " fields") + "?")) {
			return;
		}
		write(() -> DocumentEditing.removeFields(collection(), fields));
	}

	@Override
	public void insertDocument() {
		if (!checkWritable()) {
			return;
		}
		String json = JsonEditorDialog.edit(getShell(), this, "Insert Document", "Add Document", "{\n    \n}");
		if (json != null) {
			insertDocuments(json);
		}
	}

	@Override
	public void insertDocuments(boolean fromClipboard) {
		if (fromClipboard) {
			pasteDocuments();
		} else {
			insertDocument();
		}
	}

	/** Inserts the documents that the JSON text holds (one or more documents, or an array of them). */
	public void insertDocuments(String json) {
		write(() -> DocumentEditing.insert(collection(), json));
	}

	@Override
	public void paste() {
		Control focus = getDisplay().getFocusControl();
		if (focus instanceof Text && isOwn(focus)) {
			((Text) focus).paste();
		} else {
			pasteDocuments();
		}
	}

	/** Inserts the documents on the clipboard. */
	public void pasteDocuments() {
		String text = ClipboardUtil.getText();
		if (text == null || text.trim().isEmpty() || !checkWritable()) {
			return;
		}
		insertDocuments(text);
	}

	@Override
	public void duplicateDocument() {
		cloneDocument();
	}

	@Override
	public void duplicateDocuments() {
		cloneDocument();
	}

	/** Inserts copies of the selected documents, each with a new _id. */
	public void cloneDocument() {
		List<Document2> documents = resultsView.getSelectedDocuments();
		if (documents.isEmpty() || !checkWritable()) {
			return;
		}
		write(() -> DocumentEditing.duplicate(collection(), documents));
	}

	@Override
	public void deleteDocuments() {
		deleteSelected(false);
	}

	/** Removes the selected document after asking. */
	public void deleteDocument() {
		deleteSelected(false);
	}

	/**
	 * Removes documents after asking: the selected ones, or with matching (or with nothing
	 * selected) every document the query finds.
	 */
	public void deleteSelected(boolean matching) {
		if (!checkWritable()) {
			return;
		}
		List<Document2> documents = resultsView.getSelectedDocuments();
		try {
			if (!matching && !documents.isEmpty()) {
				if (DialogUtils.openConfirm(getShell(), "Remove Documents", "Remove " + (documents.size() == 1 ? "the selected document"
						: "the " + documents.size() + " selected documents") + "?")) {
					write(() -> DocumentEditing.remove(collection(), documents));
				}
				return;
			}
			CollectionSource query = parsedQuery();
			if (DialogUtils.openConfirm(getShell(), "Remove Documents", "Remove all documents that match " + query.getQuery().toJson() + "?")) {
				collection().remove(query.getQuery(), WriteConcern.ACKNOWLEDGED);
				reloadResults(false);
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/** Removes every document of the collection after asking. */
	public void deleteAllDocuments() {
		if (!checkWritable()) {
			return;
		}
		if (DialogUtils.openConfirm(getShell(), "Remove All Documents", "Remove all documents in " + database + "." + collectionName + "?")) {
			write(() -> collection().remove(new BasicDBObject(), WriteConcern.ACKNOWLEDGED));
		}
	}

	@Override
	public void updateDocuments(boolean allDocuments) {
		editSelected(allDocuments);
	}

	@Override
	public void updateFields(boolean allDocuments) {
		editSelected(allDocuments);
	}

	/**
	 * Opens the update dialog; the update applies to the selected documents, or (with all, or
	 * with nothing selected) to every document the query finds.
	 */
	public void editSelected(boolean all) {
		if (!checkWritable()) {
			return;
		}
		String json = JsonEditorDialog.edit(getShell(), this, "Update Documents", "Update", "{\n    $set: {\n        \n    }\n}");
		if (json != null) {
			updateDocuments(all ? null : resultsView.getSelectedDocuments(), json);
		}
	}

	/** Applies the update (JSON text) to the documents, or to all that the query finds when they are null or none. */
	public void updateDocuments(List<Document2> documents, String update) {
		write(() -> DocumentEditing.update(collection(), documents, documents == null || documents.isEmpty() ? parsedQuery().getQuery() : null, update));
	}

	/** The query of the inputs for a write to the documents it finds; one that does not parse throws, unlike buildSource. */
	private CollectionQuery parsedQuery() throws JsonParseException {
		return CollectionQuery.forCollection(connection, database, collectionName).withQuery(getQueryText(), getProjection());
	}

	/** Opens the import of documents into the collection; a view has none. */
	public void importDocuments() {
		pasteDocuments();
	}

	@Override
	public void copy(FieldDisplayMode mode) {
		Control focus = getDisplay().getFocusControl();
		if (focus instanceof Text && isOwn(focus)) {
			((Text) focus).copy();
			return;
		}
		List<DocumentField> fields = resultsView.getSelectedFields();
		if (fields.isEmpty()) {
			copyDocuments();
			return;
		}
		ClipboardUtil.copyText(DocumentEditing.copyText(fields, mode));
	}

	@Override
	public void copyDocuments() {
		List<Document2> documents = resultsView.getSelectedDocuments();
		if (documents.isEmpty()) {
			return;
		}
		ClipboardUtil.copyText(DocumentEditing.toJson(documents));
	}

	private DBCollection collection() {
		return connection.getDB(database).getCollection(collectionName);
	}
}
