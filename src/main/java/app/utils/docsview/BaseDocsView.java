/*
 * Keeps the documents read so far in one page cache and shows one page of them, starting at
 * currentIndex, in the results grid under a bar of paging items, a page-size box, a range label
 * and the view's tools. A page request goes through fetchRange: a page held in the cache is shown
 * at once, and any other page goes to loadPage, which here only shows what is cached and which a
 * subclass can replace to read more. A job started through JobRunner becomes activeJob; its
 * results come back through applyResults, and only finishJob for that same job re-enables paging.
 * Document edits act on the collection named by the source, then refresh reloads the view from its
 * first page.
 */
package app.utils.docsview;

import com.mongodb.DBCollection;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.AuthContext;
import app.utils.ClipboardUtil;
import app.utils.ErrorConsumer;
import app.utils.ErrorHandler;
import app.utils.QueryResultModel;
import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.tasks.CallbackTask;
import t3.utils.collectionview.SearchHost;
import t3.utils.common.HostSettings;
import t3.utils.connman.Connection3;
import t3.utils.docsview.livecursor.ResultView;
import t3.utils.document.ArrayField;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.DocumentList;
import t3.utils.document.FieldType;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.jsoneditor.JsonEditorDialog;
import t3.utils.query.model.CollectionSource;
import t3.utils.settings.AppSettings;
import t3.utils.settings.ViewConfig;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * The base of the documents views outside the collection tab (results of the shell, the SQL tab,
 * aggregation stages, map-reduce): a results grid below a bar with paging, page size and the
 * view's tools. It keeps the documents read so far, shows them a page at a time, runs the jobs
 * that read more, and carries out the commands of the grid (copy, and for a collection with a
 * source, the document edits).
 */
public abstract class BaseDocsView extends BaseComposite implements EditorActions, GridListener, ResultView, DocumentPanel {

	/** Starts the jobs of a view: the task in the background, then its callback on the UI thread. */
	public final class JobRunner {
		/**
		 * Builds the job from the task and the callback factory and passes it to startJob, so the
		 * job is already the active one, with running set, when it starts.
		 */
		public FetchJob submit(ActionTask task, BaseDocsView view, Function<FetchJob, CallbackTask> callback) {
			FetchJob job = new FetchJob(task, callback);
			startJob(job);
			return job;
		}
	}

	/** Shows a result in the grid. */
	public final class ResultsPublisher {
		/**
		 * The grid gets the cached documents of the current page; the result only decides whether
		 * anything is shown, and a null result shows nothing.
		 */
		public void publish(QueryResultModel result) {
			if (result != null) {
				showDocumentsOf(result);
			}
		}
	}

	protected final SearchHost searchHost;
	protected HostSettings settings;
	protected HostSettings hostSettings;
	/**
	 * contentProvider and resultsModel are set in the constructor to this same object, which is
	 * never null.
	 */
	protected final AuthContext authContext;
	protected final AuthContext contentProvider;
	protected final AuthContext resultsModel;
	protected final DocumentsPanel documentsPanel;
	private Connection3 connection;
	protected String database;
	protected String collectionName;
	protected CollectionSource source;
	/**
	 * Starts from the application setting; applyPageSize changes it, and bindSettings takes the
	 * host's value only when this one is not positive.
	 */
	protected int pageSize = AppSettings.getInstance().getPageSize();
	/** The documents read so far; the three names are the same cache. */
	protected final PageCache documentCache = new PageCache();
	/**
	 * Both names refer to documentCache, so a change through any of them is a change to the one
	 * cache.
	 */
	protected final PageCache paging = documentCache;
	protected final PageCache pageNavigator = documentCache;
	protected QueryResultModel lastResult;
	protected Duration queryDuration;
	protected Object queryContext;
	/**
	 * When set, publishDocuments shows the linked view's result instead of this view's.
	 */
	protected BaseDocsView linkedView;
	protected final JobRunner jobRunner = new JobRunner();
	protected final ResultsPublisher resultsPublisher = new ResultsPublisher();
	/**
	 * Set by startJob and setFetchJob, cleared by finishJob; while it is set, showing a page
	 * leaves the paging items disabled.
	 */
	protected boolean running;
	/**
	 * Set by setFetching to the opposite of the enabled flag it is given.
	 */
	protected boolean loading;
	/**
	 * Set by setHasCursor and cleared when the active job finishes.
	 */
	protected boolean fetchInProgress;
	/**
	 * afterPublish clears it after each publish.
	 */
	protected boolean publishPending;
	/** Where the page the running job reads starts; -1 when it starts where the read documents do. */
	protected int pageRequest = -1;
	protected ResultsGrid resultsGrid;
	protected ResultsGrid views;
	protected Control viewArea;
	/**
	 * Both listener fields refer to this view.
	 */
	protected final GridListener gridListener = this;
	protected final GridListener resultsListener = this;
	protected Composite topBar;
	protected Composite headerComposite;
	protected ToolBar pagingToolBar;
	protected ToolBar navigationToolBar;
	protected Combo pageSizeCombo;
	protected Composite actionsComposite;
	protected Composite toolBarComposite;
	protected Composite contentArea;
	protected final Image copyImage = ImageLoader.getImage("/t3/utils/fc/16x16/copy.png");
	protected final Image copyTextImage = ImageLoader.getImage("/t3/utils/fc/16x16/copy_text.png");
	protected final Image copyDocumentImage = ImageLoader.getImage("/t3/utils/fc/docsview/16x16/copy_document.png");
	protected final Image exportImage = ImageLoader.getImage("/t3/utils/fc/16x16/transfer.png");

	/**
	 * The only job whose finish is acted on; disposing the view cancels it.
	 */
	private FetchJob activeJob;
	/**
	 * Cache position of the first document shown; updateItemStates clamps it to zero or more and
	 * resetResults sets it back to 0.
	 */
	private int currentIndex;
	/**
	 * The user's read-only flag; isReadOnly and updateView also treat a read-only source as
	 * read-only.
	 */
	private boolean readOnly;
	private String title = "";
	private ViewConfig viewConfig = ViewConfig.TREE_VIEW;
	private Label rangeLabel;
	private Label statusText;
	private ToolItem firstItem;
	private ToolItem previousItem;
	private ToolItem nextItem;
	/**
	 * Empty until registerEditItems fills it, so updateView has nothing to disable before then.
	 */
	private ToolItem[] editItems = new ToolItem[0];
	private Control focusReturnControl;
	private Menu dropdownMenu;
	private ToolItem dropdownItem;

	protected BaseDocsView(Composite parent, int style, SearchHost searchHost) {
		// Takes the documents panel from the search host; without a host the panel is null, and
		// openInNewTab then does nothing.
		this(parent, style, searchHost, null, searchHost == null ? null : searchHost.getDocumentsPanel());
	}

	protected BaseDocsView(Composite parent, int style, SearchHost searchHost, AuthContext authContext, DocumentsPanel documentsPanel) {
		super(parent, style);
		this.searchHost = searchHost;
		// A null context is replaced by a new one, so authContext and its two other names are
		// never null.
		this.authContext = authContext == null ? new AuthContext() : authContext;
		this.contentProvider = this.authContext;
		this.resultsModel = this.authContext;
		this.documentsPanel = documentsPanel;
		// Cancels the running job and closes the source's cursor on dispose, so neither outlives
		// the widget.
		addDisposeListener(e -> {
			if (activeJob != null) {
				activeJob.cancel();
			}
			closeCursor();
		});
	}

	// ---------------------------------------------------------------- the bar above the grid

	/** Builds the bar above the grid: paging, page size, the range shown, the view's tools and the status. */
	protected void buildControls(Composite parent) {
		topBar = new Composite(parent, SWT.NONE);
		topBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Five columns for the five children created below, in this order: paging tool bar,
		// page-size box, range label, tool area and status label.
		topBar.setLayout(LayoutBuilder.fillDefaults().numColumns(5).equalWidth(false).spacing(5, 0).extendedMargins(5, 5, 3, 3).create());
		// headerComposite names the top bar, and toolBarComposite and contentArea name the tool
		// area; they are the same widgets.
		headerComposite = topBar;
		pagingToolBar = new ToolBar(topBar, SWT.FLAT);
		// navigationToolBar must refer to the new bar before the items are created, because
		// pagingItem adds each item to navigationToolBar.
		navigationToolBar = pagingToolBar;
		createPagingItems();
		pageSizeCombo = new Combo(topBar, SWT.DROP_DOWN);
		for (int size : PageSizes.VALUES) {
			pageSizeCombo.add(Integer.toString(size));
		}
		pageSizeCombo.setText(Integer.toString(pageSize));
		pageSizeCombo.setToolTipText("Sets the number of documents to show per page");
		// Choosing a size from the list and pressing Enter in the text both apply the size.
		pageSizeCombo.addListener(SWT.Selection, e -> applyPageSize());
		pageSizeCombo.addListener(SWT.DefaultSelection, e -> applyPageSize());
		rangeLabel = new Label(topBar, SWT.NONE);
		rangeLabel.setText("No documents");
		actionsComposite = new Composite(topBar, SWT.NONE);
		actionsComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		actionsComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
		toolBarComposite = actionsComposite;
		contentArea = actionsComposite;
		statusText = new Label(topBar, SWT.NONE);
		statusText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
	}

	protected void createHeader(Composite parent) {
		buildControls(parent);
	}

	/** Builds the bar of a view that is its own host (the live cursor views). */
	protected void registerHost(BaseDocsView view) {
		// The view is both the parent of its bar and the view that owns it.
		view.buildControls(view);
	}

	/** Adds the navigation tool bar (with its items) to the header. */
	protected void createNavigation() {
		// Needs headerComposite from buildControls first; the new status label replaces
		// statusText, so setStatus writes to this label from then on.
		navigationToolBar = new ToolBar(headerComposite, SWT.FLAT);
		pagingToolBar = navigationToolBar;
		createNavigationItems();
		statusText = new Label(headerComposite, SWT.NONE);
	}

	protected void createPagingItems() {
		createNavigationItems();
	}

	/** The first, previous and next page items. */
	protected void createNavigationItems() {
		// First page starts at 0; previous clamps at 0, so with currentIndex 30 and pageSize 50 it
		// also shows 0; next adds one page, so from 50 it asks for 100.
		firstItem = pagingItem("/t3/utils/fc/docsview/16x16/rewind_tz.png", "Show first page of results", () -> fetchRange(0, pageSize));
		previousItem = pagingItem("/t3/utils/fc/docsview/16x16/arrow_left_tz.png", "Show previous page of results",
				() -> fetchRange(Math.max(0, currentIndex - pageSize), pageSize));
		nextItem = pagingItem("/t3/utils/fc/docsview/16x16/arrow_right_tz.png", "Show next page of results",
				() -> fetchRange(currentIndex + pageSize, pageSize));
	}

	private ToolItem pagingItem(String image, String tooltip, Runnable action) {
		ToolItem item = new ToolItem(navigationToolBar, SWT.PUSH);
		item.setImage(ImageLoader.getImage(image));
		item.setToolTipText(tooltip);
		// The selection is cleared before the page changes.
		item.addListener(SWT.Selection, e -> {
			clearSelection();
			action.run();
		});
		// Items start disabled; setNavigationEnabled enables them once a page is shown.
		item.setEnabled(false);
		return item;
	}

	private void applyPageSize() {
		try {
			// Trims the text before parsing it; text that is not a number puts the current size
			// back into the box.
			int size = Integer.parseInt(pageSizeCombo.getText().trim());
			// Zero, negative and unchanged sizes are ignored; a new size reloads from the same
			// start, so at index 100 a change to 20 asks for documents 100 to 119.
			if (size > 0 && size != pageSize) {
				pageSize = size;
				fetchRange(currentIndex, pageSize);
			}
		} catch (NumberFormatException e) {
			pageSizeCombo.setText(Integer.toString(pageSize));
		}
	}

	/** The export item of the view's tools (enabled once documents are shown). */
	protected ToolItem createExportItem(ToolBar toolBar) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(exportImage);
		item.setToolTipText("Export documents");
		item.addListener(SWT.Selection, e -> {
			// Does something only when the concrete view implements Exportable.
			if (this instanceof Exportable) {
				((Exportable) this).exportDocuments();
			}
		});
		item.setEnabled(false);
		return item;
	}

	protected ToolItem createToolItem(ToolBar toolBar) {
		return createExportItem(toolBar);
	}

	/** The drop-down item of the commands on all documents of the collection. */
	protected ToolItem createDropdownItem(ToolBar toolBar) {
		dropdownItem = new ToolItem(toolBar, SWT.DROP_DOWN);
		dropdownItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/remove_all_tz.png"));
		dropdownItem.setToolTipText("Commands on all documents");
		// The pop-up belongs to the shell, not to this view, so the view's dispose listener
		// disposes it.
		dropdownMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(e -> dropdownMenu.dispose());
		MenuItem update = new MenuItem(dropdownMenu, SWT.PUSH);
		update.setText("Update All Documents...");
		// Both menu items act on all documents of the query, not on the selection.
		update.addListener(SWT.Selection, e -> showUpdateDialog(true));
		MenuItem remove = new MenuItem(dropdownMenu, SWT.PUSH);
		remove.setText("Remove All Documents...");
		remove.addListener(SWT.Selection, e -> showRemoveDialog(true));
		return dropdownItem;
	}

	public void showDropdownMenu() {
		// Does nothing until createDropdownItem has run; it opens the menu just below the item,
		// with the item's bounds turned into display coordinates.
		if (dropdownMenu != null) {
			org.eclipse.swt.graphics.Rectangle r = dropdownItem.getBounds();
			dropdownMenu.setLocation(dropdownItem.getParent().toDisplay(r.x, r.y + r.height));
			dropdownMenu.setVisible(true);
		}
	}

	/** The items of the document commands, which a read-only view disables. */
	protected void registerEditItems(ToolItem add, ToolItem remove, ToolItem edit, ToolItem update) {
		// Stored in the order add, remove, edit, update; null items are allowed, since updateView
		// skips them.
		editItems = new ToolItem[] { add, remove, edit, update };
	}

	public Composite getTopBar() {
		return topBar;
	}

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	public void setOutputTitle(String title) {
		setTitle(title);
	}

	public void setStatus(String text, boolean busy, boolean cancellable) {
		// Does nothing before buildControls or after disposal; a null text shows as empty, and the
		// parent is laid out again so the label fits the new text.
		if (statusText != null && !statusText.isDisposed()) {
			statusText.setText(text == null ? "" : text);
			statusText.getParent().layout();
		}
	}

	public void showProgress(String text, boolean busy, boolean cancellable) {
		// Adds "..." to the text, so "Loading" shows as "Loading...".
		setStatus(text + "...", busy, cancellable);
	}

	public void reportError(String title, Exception error) {
		// The title is shown both in the status and as the title of the error dialog.
		setStatus(title, false, false);
		DialogUtils.openError(getShell(), title, error);
	}

	@Override
	public void showError(String title, Object details, Exception error) {
		reportError(title, error);
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		// Gives the top bar the same background as the view.
		TabFolderUtils.applyBackground(topBar, color);
	}

	public void setResizable(boolean resizable) {
	}

	public void setFocusReturnControl(StyledText control) {
		this.focusReturnControl = control;
	}

	/** The control focus goes back to (such as the editor of the shell). */
	protected Control getFocusReturnControl() {
		return focusReturnControl;
	}

	public void setDuration(Duration duration) {
		this.queryDuration = duration;
	}

	/** Whether the view reads its documents from an open cursor. */
	public void setHasCursor(boolean hasCursor) {
		fetchInProgress = hasCursor;
	}

	// ---------------------------------------------------------------- settings and state

	public int getPageSize() {
		return pageSize;
	}

	public ViewConfig getViewConfig() {
		return viewConfig;
	}

	public void setViewType(ViewConfig viewType) {
		// Null falls back to the tree view; the grid is updated only if it has already been
		// created.
		this.viewConfig = viewType == null ? ViewConfig.TREE_VIEW : viewType;
		if (resultsGrid != null) {
			resultsGrid.setViewType(viewConfig);
		}
	}

	protected void applyConfig(ViewConfig config) {
		setViewType(config);
	}

	protected void applyViewConfig(ViewConfig config) {
		setViewType(config);
	}

	/** Takes the settings of the host (page size) for the view. */
	protected void bindSettings(BaseDocsView view) {
		if (view.settings != null) {
			// A positive page size is kept; only a size of zero or less is taken from the host, so
			// 0 with a host value of 100 becomes 100.
			view.pageSize = view.pageSize > 0 ? view.pageSize : view.settings.getPageSize();
		}
	}

	protected void initState() {
		// The aliases copy resultsGrid as it is at the time of the call, so this must run after
		// the grid is created.
		views = resultsGrid;
		viewArea = resultsGrid;
	}

	protected void initializeState() {
		initState();
	}

	protected void initControls() {
		initState();
		setNavigationEnabled(false);
	}

	protected ActionRegistry createKeyBindings() {
		ActionRegistry bindings = new ActionRegistry();
		// SWT.MOD1 is Ctrl on most platforms and Command on macOS; Ctrl+R and F5 both refresh.
		bindings.bind(SWT.MOD1, 'r').perform(this::onRefresh);
		bindings.bindKey(SWT.F5).perform(this::onRefresh);
		return bindings;
	}

	/** Adds the view's own shortcuts (refresh) to its grid. */
	protected void hookKeyBindings(BaseDocsView view) {
		ActionRegistry bindings = view.createKeyBindings();
		// Needs the view's grid to exist; the context menu is built again for each key, so the
		// conditions see the current selection.
		view.resultsGrid.getTreeView().getTree().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (bindings.handle(e.keyCode, e.stateMask, view.getContextMenu())) {
					// A handled key is consumed, so the tree does not act on it as well.
					e.doit = false;
				}
			}
		});
	}

	/** The state of the view's type; views that have one override one of these. */
	@Override
	public State createState() {
		// Asks createViewType first and then createTypeProvider; here both return null, so the
		// state is null unless a subclass overrides one of them.
		State state = createViewType();
		return state != null ? state : createTypeProvider();
	}

	public State createViewType() {
		return null;
	}

	public State createTypeProvider() {
		return null;
	}

	protected boolean isPagingEnabled() {
		return false;
	}

	protected boolean isDynamic() {
		return false;
	}

	/** Whether the view's documents may be changed (in a collection, when not read-only). */
	protected boolean isEditable() {
		// Only a source that is not read-only, together with the user flag off, makes the view
		// editable.
		return source != null && !source.isReadOnly() && !readOnly;
	}

	public boolean hasSizeSource() {
		return false;
	}

	public String getJsonText() {
		return "";
	}

	// ---------------------------------------------------------------- the source

	public Connection3 getConnection() {
		return connection;
	}

	public void setConnection(Connection3 connection) {
		this.connection = connection;
	}

	public CollectionSource getSource() {
		return source;
	}

	/** The query the documents come from, on the connection. */
	public void setSource(Connection3 connection, CollectionSource source) {
		setConnection(connection);
		this.source = source;
		// With a null source, the database and collection names set earlier stay as they were.
		if (source != null) {
			source.setConnection(connection);
			// collection() reads these names, so document edits need a source set here first.
			database = source.getDatabaseName();
			collectionName = source.getCollectionName();
		}
	}

	/** Runs the query and shows its first page. */
	public void loadQuery(Connection3 connection, CollectionSource query) {
		setSource(connection, query);
		// Arguments are page size then skip, so this reads from position 0.
		loadPage(pageSize, 0);
	}

	public QueryResultModel getResult() {
		return lastResult;
	}

	// ---------------------------------------------------------------- showing documents

	/** Shows a result whose documents are all known: the first page of them. */
	public void showResult(QueryResultModel result, boolean enableBuildUpQueryAction) {
		lastResult = result;
		// Replaces everything cached: all documents go in at position 0, flagged true, and the
		// first page is shown.
		documentCache.clear();
		if (result != null) {
			documentCache.add(0, result.getResultSet().getDocuments(), true);
			queryDuration = result.getFormattedDuration().isEmpty() ? queryDuration : queryDuration;
		}
		setBuildUpQueryEnabled(enableBuildUpQueryAction);
		showPage(0, pageSize);
	}

	/** Documents a job read, from the result's offset on; they extend or replace the read documents. */
	public void applyResults(QueryResultModel results, boolean keepSelection) {
		if (results == null) {
			return;
		}
		lastResult = results;
		// Documents are stored at the result's offset; the flag passed is true when nothing more
		// can be read.
		documentCache.add(results.getOffset(), results.getResultSet().getDocuments(), !hasMore());
		// A pending pageRequest wins over the offset: with pageRequest 100 and offset 50, the page
		// at 100 is shown. It is then reset, so the next result shows at its own offset.
		showPage(pageRequest >= 0 ? pageRequest : results.getOffset(), pageSize);
		pageRequest = -1;
	}

	public void applyDocument(QueryResultModel doc, boolean restore) {
		// The restore flag is passed on as keepSelection.
		applyResults(doc, restore);
		publishDocuments();
	}

	/** Shows the result (or the result of the linked view) in the grid. */
	protected void publishDocuments() {
		resultsPublisher.publish(linkedView != null ? linkedView.getResult() : getResult());
		afterPublish();
	}

	protected void afterPublish() {
		publishPending = false;
	}

	private void showDocumentsOf(QueryResultModel result) {
		// The list is named with the view's title.
		DocumentList list = DocumentList.create(title);
		list.addAll(documentCache.get(currentIndex, pageSize));
		resultsGrid.showDocuments(list);
	}

	/** Shows the documents of a page that are read. */
	public void showPage(int index, int size) {
		// showPage, showRange, fetchPage and applyPaging each pass on to the next, down to
		// updateItemStates, so a subclass can step in at any of them.
		showRange(index, size);
	}

	protected void showRange(int index, int size) {
		fetchPage(index, size);
	}

	protected int fetchPage(int pageIndex, int limit) {
		return applyPaging(pageIndex, limit);
	}

	protected int applyPaging(int offset, int size) {
		return updateItemStates(offset, size);
	}

	/** Shows the page and returns how many documents it has. */
	protected int updateItemStates(int start, int size) {
		// A negative start is clamped to 0; the page can hold fewer than size documents when fewer
		// are cached.
		currentIndex = Math.max(0, start);
		List<Document2> documents = documentCache.get(currentIndex, size);
		DocumentList list = DocumentList.create(title);
		list.addAll(documents);
		if (resultsGrid != null) {
			resultsGrid.showDocuments(list);
		}
		if (rangeLabel != null && !rangeLabel.isDisposed()) {
			// With currentIndex 50 and 20 cached documents from there, the label reads "Documents
			// 51 to 70".
			rangeLabel.setText(documents.isEmpty() ? "No documents"
					: "Documents " + (currentIndex + 1) + " to " + (currentIndex + documents.size()));
			rangeLabel.getParent().layout();
		}
		// Paging stays disabled while a job runs.
		setNavigationEnabled(!running);
		updateView();
		return documents.size();
	}

	public void setNavigationEnabled(boolean enabled) {
		// Checks only firstItem, since all three items are created together.
		if (!TabFolderUtils.isNullOrDisposed(firstItem)) {
			// First and previous need a page before the current one; next needs cached documents
			// and a page that is not the last.
			firstItem.setEnabled(enabled && currentIndex > 0);
			previousItem.setEnabled(enabled && currentIndex > 0);
			nextItem.setEnabled(enabled && !isEOF() && !documentCache.isEmpty());
		}
		if (!TabFolderUtils.isNullOrDisposed(pageSizeCombo)) {
			pageSizeCombo.setEnabled(enabled);
		}
	}

	/** Enables (true) or disables the paging while a job runs. */
	public void setBusy(boolean enabled) {
		setNavigationEnabled(enabled);
	}

	public void setFetching(boolean enabled) {
		loading = !enabled;
		setNavigationEnabled(enabled);
	}

	/** Brings the state of the items up to date. */
	@Override
	public void updateView() {
		for (ToolItem item : editItems) {
			// Disables the edit items of a read-only view; this method never enables them.
			if (!TabFolderUtils.isNullOrDisposed(item) && (readOnly || source != null && source.isReadOnly())) {
				item.setEnabled(false);
			}
		}
	}

	/** Shows a page: from the read documents, or by reading it. */
	public void fetchRange(int start, int size) {
		// A cached range is shown without a job; otherwise loadPage gets the arguments in the
		// other order, size first, then start.
		if (documentCache.containsRange(start, size)) {
			showPage(start, size);
		} else {
			loadPage(size, start);
		}
	}

	/** Reads pageSize documents from position skip (-1: the last page); the subclass knows how. */
	public void loadPage(int pageSize, int skip) {
		// Here it only shows what is cached, with a skip of -1 clamped to position 0.
		showPage(Math.max(0, skip), pageSize);
	}

	public void selectIndex(int index) {
		DocumentList documents = resultsGrid.getDocumentList();
		// The index counts within the page shown; an index outside it is ignored.
		if (index >= 0 && index < documents.size()) {
			resultsGrid.selectField(documents.get(index), null);
		}
	}

	/** Removes the documents shown and read. */
	protected void resetResults() {
		documentCache.clear();
		lastResult = null;
		currentIndex = 0;
		if (resultsGrid != null) {
			// The grid is emptied but keeps the view's title.
			resultsGrid.showDocuments(DocumentList.create(title));
		}
	}

	public void clear() {
		resetResults();
	}

	/** Whether the results end on the page shown. */
	protected boolean isEOF() {
		// With 120 documents cached and complete, the last index is 119 (getTotalCount adds one),
		// so at currentIndex 100 with pageSize 50, 150 passes 119 and the results end on this
		// page.
		return documentCache.isComplete() && currentIndex + pageSize > documentCache.getLastIndex();
	}

	/** Whether more documents can be read than are read. */
	protected boolean hasMore() {
		// hasNextDocument is false here, so in this class only a source with a cursor makes this
		// true.
		return hasNextDocument() || source != null && source.hasCursor();
	}

	protected boolean hasNextDocument() {
		return false;
	}

	protected boolean isLocked() {
		return lastResult != null && lastResult.isLocked();
	}

	public int getTotalCount() {
		// -1 while the cache is not complete.
		return documentCache.isComplete() ? documentCache.getLastIndex() + 1 : -1;
	}

	// ---------------------------------------------------------------- jobs

	protected void startJob(FetchJob job) {
		// The job becomes active before it starts, so isCurrentJob already recognises it when its
		// first callback arrives.
		activeJob = job;
		running = true;
		job.start();
	}

	public void setFetchJob(FetchJob job) {
		activeJob = job;
		// A null job clears running.
		running = job != null;
	}

	public void setSelection(FetchJob job) {
		setFetchJob(job);
	}

	@Override
	public void finishJob(FetchJob job) {
		// A job that is no longer the active one changes nothing when it finishes; the widgets are
		// touched only while the view is not disposed.
		if (job == activeJob) {
			activeJob = null;
			running = false;
			fetchInProgress = false;
			if (!isDisposed()) {
				setNavigationEnabled(true);
				setStatus("", false, false);
			}
		}
	}

	@Override
	public boolean isCurrentJob(FetchJob job) {
		return job == activeJob;
	}

	@Override
	public void asyncExecOnUiThread(Runnable runnable) {
		// Runs the task on the UI thread of this view's display.
		TabFolderUtils.asyncExec(this, runnable);
	}

	@Override
	public void showAbort(QueryResultModel results) {
		setStatus("Aborted", false, false);
	}

	@Override
	public void showFailure(QueryResultModel results, Throwable error) {
		// A Throwable that is not an Exception is wrapped so that it can be reported.
		reportError("Execution Error", error instanceof Exception ? (Exception) error : new Exception(error));
	}

	/** Stops the job that reads documents. */
	protected void cancelFetch() {
		if (activeJob != null) {
			// Finishing right after cancelling resets the paging and status at once, rather than
			// waiting for the job to finish.
			activeJob.cancel();
			finishJob(activeJob);
		}
	}

	protected void cancelRefresh() {
		cancelFetch();
	}

	public void cancelQuery() {
		cancelFetch();
	}

	protected void closeCursor() {
		if (source != null) {
			source.close();
		}
	}

	/** The job that counts the documents of the view; null when the view has none. */
	public FetchJob startFetch(boolean autoStart, ErrorConsumer callback) {
		// Null here; a view with something to count overrides it.
		return null;
	}

	public FetchJob createJob(boolean autoStart, ErrorHandler errorHandler) {
		return null;
	}

	/** Reads the page shown again. */
	public void onRefresh() {
		refresh();
	}

	@Override
	public void refresh() {
		// Without a source nothing happens; otherwise the cache is cleared and reading starts
		// again at the first page, so the page shown before is lost.
		if (source != null) {
			resetResults();
			loadPage(pageSize, 0);
		}
	}

	@Override
	public void reloadAll() {
		refresh();
	}

	public void onActivated(boolean onFront) {
	}

	public void onDeactivated(boolean onShutdown) {
	}

	// ---------------------------------------------------------------- changes the grid reports

	public void onListChanged(DocumentField field, List fields, int row, String name, FieldType type, Object value, ResultScope scope) {
	}

	public void onNameChanged(DocumentField field, String name) {
	}

	public void onValueChanged(DocumentField field, FieldType type, Object value) {
	}

	public void onRowsAdded() {
	}

	public void onRowsRemoved() {
	}

	public void onSortChanged() {
	}

	public void onGroupChanged() {
	}

	public void onCollapseChanged() {
	}

	public void onColumnsChanged() {
	}

	public void onFilterChanged() {
	}

	public void onStateChanged() {
	}

	public void onSelectionChanged() {
	}

	public void onScrollChanged() {
	}

	public void onExpandChanged() {
	}

	public void onLayoutChanged() {
	}

	public void onCountChanged() {
	}

	public void onContentChanged() {
	}

	// ---------------------------------------------------------------- menus

	@Override
	public void fillMenu(Menu menu, ContextMenu context) {
		// fillMenu, populateMenu, addMenuItems and addContextMenuItems each pass on to the next,
		// so a subclass can add items at any of them.
		populateMenu(menu, context);
	}

	protected void populateMenu(Menu menu, ContextMenu context) {
		addMenuItems(menu, context);
	}

	protected void addMenuItems(Menu menu, ContextMenu context) {
		addContextMenuItems(menu, context);
	}

	protected void addContextMenuItems(Menu menu, ContextMenu context) {
		populateContextMenu(menu, context);
	}

	/** The standard items: view and copy, and for an editable view the document commands. */
	protected void populateContextMenu(Menu menu, ContextMenu cm) {
		// View and copy items are always there; edit, insert and remove appear only for an
		// editable view, and the context decides whether each item is enabled.
		item(menu, "&View Document\tF3", cm.canViewDocument(), this::viewDocument);
		if (isEditable()) {
			item(menu, "&Edit Document...\tCtrl+J", cm.canEditDocument(), this::editDocument);
			item(menu, "&Insert Document...", cm.canInsert(), this::addDocument);
			item(menu, "&Remove Document(s)", cm.canDeleteDocuments(), () -> showRemoveDialog(false));
		}
		new MenuItem(menu, SWT.SEPARATOR);
		item(menu, "Copy Value As &Text\tCtrl+C", cm.canCopyValue(), () -> copyToClipboard(FieldDisplayMode.VALUE_AS_TEXT));
		item(menu, "Copy Value", cm.canCopyValue(), () -> copyToClipboard(FieldDisplayMode.VALUE));
		item(menu, "Copy Fiel&d", cm.canCopyValue(), () -> copyToClipboard(FieldDisplayMode.FIELD));
		item(menu, "Copy Field Na&me", cm.canCopyValue(), () -> copyToClipboard(FieldDisplayMode.FIELD_NAME));
		// Enabled for one selected document or for several.
		item(menu, "&Copy Document(s)\tCtrl+Shift+C", cm.canCopyDocument() || cm.canCopyDocuments(), this::copyDocuments);
	}

	private static void item(Menu menu, String text, boolean enabled, Runnable action) {
		ActionMenuItem.create(text, menu, e -> action.run()).setEnabled(enabled);
	}

	/** What the selection of the grid allows. */
	public ContextMenu getContextMenu() {
		// Built from the grid's current selection each time it is called.
		ContextMenu context = resultsGrid.buildContext();
		return context;
	}

	public void clearSelection() {
	}

	// ---------------------------------------------------------------- the commands of the grid

	@Override
	public boolean isReadOnly() {
		// A view without a source is never editable, so it is read-only even when the flag is off.
		return readOnly || !isEditable();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		updateView();
	}

	/** Whether a change ("action") is refused because the view is read-only; says so when it is. */
	public boolean checkReadOnly(String action) {
		// Returns true after telling the user, and each caller then stops; the text reads, for
		// example, "The removal of documents is not possible".
		if (isReadOnly()) {
			DialogUtils.openInformation(getShell(), "Read-Only", "The " + action + " is not possible: these documents are read-only.");
			return true;
		}
		return false;
	}

	private DBCollection collection() {
		// Uses the connection and names from setSource; a view without them cannot reach a
		// collection.
		return connection.getDB(database).getCollection(collectionName);
	}

	private void write(Runnable change) {
		try {
			// After a change succeeds, refresh reloads from the first page so the grid shows the
			// stored data; a runtime error is reported and the reload is skipped.
			change.run();
			refresh();
		} catch (RuntimeException e) {
			reportError("Error", e);
		}
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public void showTreeView() {
		viewAsTree();
	}

	@Override
	public void showTableView() {
		viewAsTable();
	}

	@Override
	public void showJsonView() {
		viewAsJson();
	}

	public void viewAsTree() {
		setViewType(ViewConfig.TREE_VIEW);
	}

	public void viewAsTable() {
		setViewType(ViewConfig.TABLE_VIEW);
	}

	public void viewAsJson() {
		setViewType(ViewConfig.JSON_VIEW);
	}

	public void expandAll() {
		resultsGrid.getTreeView().getTreeViewer().expandAll();
	}

	public void collapseAll() {
		resultsGrid.getTreeView().getTreeViewer().collapseAll();
	}

	/** Opens the selected documents (or all shown) in a view of their own. */
	public void openInNewTab() {
		// Does nothing without a documents panel; with no selection, the page shown is opened
		// instead.
		if (documentsPanel != null) {
			DocumentList documents = DocumentList.create(title);
			List<Document2> selected = resultsGrid.getSelectedDocuments();
			documents.addAll(selected.isEmpty() ? documentCache.get(currentIndex, pageSize) : selected);
			documentsPanel.showDocuments(title, documents);
		}
	}

	public void showQueryCode() {
	}

	public void showExplain() {
	}

	public void setBuildUpQueryEnabled(boolean enabled) {
	}

	public void setBuildUpProjectionEnabled(boolean enabled) {
	}

	/** The view adds a condition on the field to its query (views without a query ignore it). */
	public void addToQuery(DocumentField field, List path, int level, String name, FieldType type, Object value, ResultScope scope) {
	}

	public void addToProjection(DocumentField field, String value) {
	}

	public void addFilter(DocumentField field, FieldType type, Object value) {
	}

	@Override
	public void viewDocument() {
		List<Document2> documents = resultsGrid.getSelectedDocuments();
		if (documents.isEmpty()) {
			return;
		}
		// Only the first selected document is shown, in the JSON dialog with a Close button.
		JsonEditorDialog.edit(getShell(), this, "View Document", "Close", DocumentEditing.toJson(documents.get(0)));
	}

	@Override
	public void viewValue() {
		DocumentField field = resultsGrid.getSelectedField();
		if (field != null) {
			// The field's path is the title and its JSON text the message.
			DialogUtils.openInformation(getShell(), "Value of " + field.getPath(), DocumentTree.jsonValue(field));
		}
	}

	@Override
	public void editDocument() {
		List<Document2> documents = resultsGrid.getSelectedDocuments();
		// An empty selection returns without a message, and the read-only check comes only after
		// it.
		if (documents.isEmpty() || checkReadOnly("document modification")) {
			return;
		}
		String json = JsonEditorDialog.edit(getShell(), this, "Edit Document", "Save", DocumentEditing.toJson(documents.get(0)));
		// A null result means the dialog was cancelled, so nothing is written.
		if (json != null) {
			write(() -> {
				try {
					DocumentEditing.replace(collection(), documents.get(0), json);
				} catch (Exception e) {
					// The checked exceptions of the edit are wrapped so that write catches them
					// and reports them.
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			});
		}
	}

	@Override
	public void editDocument(int selectionStart, int selectionEnd) {
		editDocument();
	}

	@Override
	public void editValue() {
		DocumentField field = resultsGrid.getSelectedField();
		// Whole documents are not edited here; the text entered is parsed as a JSON value.
		if (field == null || field instanceof Document2 || checkReadOnly("value modification")) {
			return;
		}
		InputDialog dialog = new InputDialog(getShell(), "Edit Value", field.getPath() + " (JSON value):", DocumentTree.jsonValue(field), null);
		if (dialog.open() == Window.OK) {
			write(() -> {
				try {
					DocumentEditing.setValue(collection(), field, DocumentEditing.parseValue(dialog.getValue()));
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			});
		}
	}

	/** Inserts a document that the user writes. */
	public void addDocument() {
		if (checkReadOnly("insertion of documents")) {
			return;
		}
		// The editor starts with an empty object.
		String json = JsonEditorDialog.edit(getShell(), this, "Insert Document", "Add Document", "{\n    \n}");
		if (json != null) {
			write(() -> {
				try {
					DocumentEditing.insert(collection(), json);
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			});
		}
	}

	@Override
	public void insertDocument() {
		addDocument();
	}

	@Override
	public void insertDocuments(boolean fromClipboard) {
		// From the clipboard the documents come as text; otherwise the user writes one in the
		// editor.
		if (fromClipboard) {
			pasteDocuments();
		} else {
			addDocument();
		}
	}

	@Override
	public void insertField() {
	}

	@Override
	public void insertArrayValue() {
	}

	@Override
	public void renameField() {
	}

	@Override
	public void duplicateDocument() {
		List<Document2> documents = resultsGrid.getSelectedDocuments();
		if (!documents.isEmpty() && !checkReadOnly("duplication of documents")) {
			// Every selected document is duplicated in the same write.
			write(() -> DocumentEditing.duplicate(collection(), documents));
		}
	}

	@Override
	public void duplicateDocuments() {
		duplicateDocument();
	}

	@Override
	public void deleteDocument() {
		showRemoveDialog(false);
	}

	@Override
	public void deleteDocuments() {
		showRemoveDialog(false);
	}

	@Override
	public void deleteFields() {
		List<DocumentField> fields = resultsGrid.getSelectedFields();
		if (!fields.isEmpty() && !checkReadOnly("removal of fields")) {
			write(() -> DocumentEditing.removeFields(collection(), fields));
		}
	}

	@Override
	public void deleteArrayElements() {
		deleteFields();
	}

	/** Removes the selected documents, or with all every document of the query, after asking. */
	public void showRemoveDialog(boolean all) {
		if (checkReadOnly("removal of documents")) {
			return;
		}
		List<Document2> documents = resultsGrid.getSelectedDocuments();
		// Without all, an empty selection only tells the user what to do.
		if (!all && documents.isEmpty()) {
			DialogUtils.openInformation(getShell(), "Remove", "Please select the documents to remove.");
			return;
		}
		// With three documents selected, the question reads "Remove the 3 selected documents?".
		String what = all ? "all documents of the query" : documents.size() == 1 ? "the selected document" : "the " + documents.size() + " selected documents";
		if (DialogUtils.openConfirm(getShell(), "Remove Documents", "Remove " + what + "?")) {
			write(() -> {
				if (all) {
					// Removes by the source's query; a null query becomes an empty filter, which
					// matches every document.
					collection().remove(source.getQuery() == null ? new com.mongodb.BasicDBObject() : source.getQuery());
				} else {
					DocumentEditing.remove(collection(), documents);
				}
			});
		}
	}

	/** Opens the update dialog for the selected documents, or with all for every document of the query. */
	public void showUpdateDialog(boolean all) {
		if (checkReadOnly("update of documents")) {
			return;
		}
		String json = JsonEditorDialog.edit(getShell(), this, "Update Documents", "Update", "{\n    $set: {\n        \n    }\n}");
		if (json != null) {
			// With all the document list is null, and the update then works from the query passed
			// next to it.
			List<Document2> documents = all ? null : resultsGrid.getSelectedDocuments();
			write(() -> {
				try {
					DocumentEditing.update(collection(), documents,
							source.getQuery() == null ? new com.mongodb.BasicDBObject() : source.getQuery(), json);
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			});
		}
	}

	@Override
	public void updateDocuments(boolean allDocuments) {
		showUpdateDialog(allDocuments);
	}

	@Override
	public void updateFields(boolean allDocuments) {
		showUpdateDialog(allDocuments);
	}

	@Override
	public void copy(FieldDisplayMode mode) {
		copyToClipboard(mode);
	}

	/** Copies the selected fields in the mode; with no field selected, the selected documents. */
	public void copyToClipboard(FieldDisplayMode mode) {
		List<DocumentField> fields = resultsGrid.getSelectedFields();
		// With no field selected, this copies the selected documents instead.
		if (fields.isEmpty()) {
			copyDocuments();
		} else {
			ClipboardUtil.copyText(DocumentEditing.copyText(fields, mode));
		}
	}

	@Override
	public void copyDocuments() {
		List<Document2> documents = resultsGrid.getSelectedDocuments();
		// Nothing is copied when no document is selected.
		if (!documents.isEmpty()) {
			ClipboardUtil.copyText(DocumentEditing.toJson(documents));
		}
	}

	@Override
	public void paste() {
		pasteDocuments();
	}

	@Override
	public void pasteDocuments() {
		String text = ClipboardUtil.getText();
		// A clipboard that is empty or only whitespace is ignored before the read-only check; the
		// text is inserted as JSON.
		if (text != null && !text.trim().isEmpty() && !checkReadOnly("insertion of documents")) {
			write(() -> {
				try {
					DocumentEditing.insert(collection(), text);
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			});
		}
	}

	@Override
	public void setFieldValue(DocumentField field, FieldType type, Object value) {
		if (!checkReadOnly("value modification")) {
			write(() -> DocumentEditing.setValue(collection(), field, value));
		}
	}

	@Override
	public void setFieldValueInList(DocumentField parent, List fields, int row, String name, FieldType type, Object value,
			ResultScope scope) {
		if (parent != null && !checkReadOnly("value modification")) {
			// A document parent needs no prefix; for a parent at "address", the name "city" is set
			// as "address.city" in that parent's document.
			String prefix = parent instanceof Document2 ? "" : parent.getPath() + ".";
			write(() -> DocumentEditing.change(collection(), parent.getDocument(),
					new com.mongodb.BasicDBObject("$set", new com.mongodb.BasicDBObject(prefix + name, value))));
		}
	}

	@Override
	public void refreshDocument(DocumentField field) {
		resultsGrid.refreshField(field);
	}

	// ---------------------------------------------------------------- documents given directly

	/** Shows the documents (all known, such as the result of a shell command). */
	public void setDocuments(List documents) {
		QueryResultModel model = new QueryResultModel();
		// The result gets the duration set earlier with setDuration.
		model.setDuration(queryDuration);
		model.getResultSet().addDocuments(documents);
		showResult(model, false);
	}

	/** Shows the elements of an array as documents. */
	public void setArray(ArrayField array) {
		QueryResultModel model = new QueryResultModel();
		model.setDuration(queryDuration);
		List<Document2> documents = new ArrayList<>();
		if (array != null) {
			for (DocumentField element : array.getElements()) {
				// Elements that are not documents are skipped, so an array of one subdocument and
				// one number shows one document.
				if (element instanceof Document2) {
					documents.add((Document2) element);
				}
			}
		}
		model.getResultSet().addDocuments(documents);
		showResult(model, false);
	}

	/** Logs what is not shown for a view without a grid. */
	protected static void debug(String text) {
		Logger.debug(text);
	}

	static boolean always(Predicate<ContextMenu> predicate) {
		// True for any non-null predicate; the predicate is not evaluated.
		return predicate != null;
	}

	static Display display() {
		// Returns null when called off the UI thread.
		return Display.getCurrent();
	}
}
