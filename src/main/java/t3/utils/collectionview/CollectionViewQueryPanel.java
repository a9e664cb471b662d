/*
 * Builds the query bar of a collection view and runs find, findOne, count, explain, paging and
 * export from the values typed into it. The bar holds a filter box, an optional row of projection,
 * sort, skip and limit boxes, a toolbar for bookmarks, history and default queries, and a result
 * toolbar for document actions. While the option rows are hidden, their values live in plain
 * string fields, and every getter and setter reads or writes whichever holder currently exists.
 * Each run takes a snapshot of the values into lastQuery through buildQueryState, and refresh and
 * hasUnsavedChanges compare against that snapshot. Jobs run one at a time under loaderRunning, and
 * a reload asked for during unsaved edits is queued in pendingTasks until the re-query finishes.
 */
package t3.utils.collectionview;

import com.mongodb.Cursor;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.dataman.history.HistoryItem;
import t3.dataman.aggregation.StageScriptDialog;
import app.utils.ClipboardUtil;
import app.utils.ErrorConsumer;
import app.utils.MongoScriptWriter;
import app.utils.Platform;
import app.utils.QueryResultModel;
import app.utils.StringUtils3;
import t3.utils.analytics.UsageTracker;
import t3.utils.connman.Connection3;
import app.utils.docsview.Exportable;
import app.utils.docsview.FetchJob;
import t3.utils.export.source.FindQuerySource;
import t3.utils.export.source.QueryResultSource;
import t3.utils.export.source.SelectedDocumentsSource;
import t3.utils.export.wizard.ExportDialog;
import t3.utils.export.wizard.ExportWizard2;
import t3.utils.export.options.ExportSettings;
import t3.utils.export.options.ExportSettingsFactory;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.TabKind;
import t3.utils.gui.TextEditFixes;
import t3.utils.gui.UndoManager;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.json.format.JsonFormatter;
import t3.utils.jsoneditor.JsonEditorDialog;
import t3.utils.json.JsonParseException;
import t3.utils.query.model.CollectionQuery;
import t3.utils.query.model.CollectionSource;
import t3.utils.settings.AppSettings;
import t3.utils.shell.command.ShellCommandParser;
import t3.utils.bson.shell.ast.StatementContext;
import t3.utils.state.State;
import t3.utils.validation.NumberVerifyListener;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;

/**
 * Abstract base for a query-driven collection view. Subclasses supply showExplain; this class owns
 * the query widgets, the last-run snapshot and the paging decisions made in requestPage.
 */
public abstract class CollectionViewQueryPanel extends AppState implements Exportable {
	/**
	 * Follows the query box through its modify listener. After openJsonEditor, however, it holds
	 * the multi-line editor content while the box shows the flattened text, and getQueryJson may
	 * replace it with a formatted copy.
	 */
	protected String queryText = "{}";
	/**
	 * Snapshot of filter, projection, sort, skip and limit at the last run; refresh,
	 * hasUnsavedChanges and createFetchJob compare against or read from it. It starts as a
	 * bookmark built from null before any query has run.
	 */
	private Bookmark lastQuery = new Bookmark(null);

	/**
	 * Static, so it is shared by every panel. createToolBars reassigns it from
	 * QueryHistory.getInstance() on each call, while bookmarks below is created only on the first
	 * call and then reused.
	 */
	static QueryHistory queryHistory;
	static BookmarkStore bookmarks;
	private static final QueryBookmarkStore defaultQueries = new QueryBookmarkStore();

	/**
	 * Set by runQuery when the projection differs from the last run, so that onResult rebuilds the
	 * columns. requestPage clears it before fetching more rows from an open cursor, because that
	 * fetch keeps the same projection.
	 */
	private boolean projectionChanged = false;
	/**
	 * True once queryText has been formatted by getQueryJson or filled from the JSON editor. The
	 * query box modify listener sets it back to false, so the next getQueryJson call formats
	 * again.
	 */
	protected boolean queryEdited = false;

	protected boolean queryBuilderShown;

	protected Text queryBox = null;
	protected Text projectionBox = null;
	/**
	 * Holds the projection while projectionBox is null; setQueryBuilderShown copies the box text
	 * back here before disposing the box. The sort, skip and limit strings below follow the same
	 * rule.
	 */
	private String projectionText = "{}";

	protected Text sortBox = null;
	private String sortText = "{}";

	protected QueryResultModel resultSet = null;

	protected Text skipBox = null;
	/**
	 * An empty skip or limit string reads as 0 through getSkip and getLimit, and setters write ""
	 * for any value of 0 or below.
	 */
	protected String skipText = "";

	protected Text limitBox = null;
	protected String limitText = "";
	protected Label skipLabel;
	protected Label limitLabel;
	private Label projectionLabel;
	private Label sortLabel;

	protected Composite queryBuilderComposite;

	protected ToolItem setDefaultItem;
	protected ToolItem historyItem;
	protected ToolItem bookmarkItem;
	protected ToolItem copyItem;
	protected ToolItem pasteItem;
	ToolBar queryToolBar = null;

	protected ToolItem runItem;
	protected ToolItem explainItem;
	private ToolItem multiLineEditItem;

	boolean showQuery;

	private ToolItem toggleBuilderItem;
	private ToolItem lastPageItem;
	private ToolItem addDocItem;

	private ToolItem viewDocItem;
	private ToolItem editDocItem;

	private ToolItem updateDocItem;

	private ToolItem removeDocItem;

	private ToolItem bulkActionItem;
	private ToolBar resultToolBar;
	private Label resultSeparator;

	private final JsonFormatter formatter;

	public TabKind tabKind = TabKind.TOP_LEVEL_TAB;
	/**
	 * Work to run after the current job finishes. reloadResults clears the list before adding, so
	 * it holds at most one task, and onJobFailed empties it so a failed re-query does not trigger
	 * the queued reload.
	 */
	private List pendingTasks = new ArrayList<>();
	private ToolItem visualBuilderItem;
	private ToolItem readOnlyLockItem;

	protected CollectionViewQueryPanel(Composite parent, int style, SearchHost host, Connection3 connection) {
		super(parent, style, host, connection);
		// The indent is read once at construction and kept in the final formatter, so a later
		// change to the setting does not reach this panel.
		int jsonIndent = AppSettings.getInstance().getJsonIndent();
		formatter = new JsonFormatter(jsonIndent);
	}

	public ToolBar getToolBar() {
		return queryToolBar;
	}

	void updateBookmarkIcon(Bookmark current) {
		// Before createToolBars runs there is no bookmark item, so the call returns quietly. After
		// that, a filled star means the bookmark store holds the current snapshot.
		if (queryToolBar == null) {
			return;
		}
		if (bookmarks.containsBookmark(current)) {
			bookmarkItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/star.png"));
		} else {
			bookmarkItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/star_empty_tz.png"));
		}
	}

	/**
	 * The item must be a Bookmark, or the cast throws. The setters write into the
	 * hidden-field strings when the options rows are not shown, and selectEnd skips those null
	 * boxes.
	 */
	protected void applyQuery(HistoryItem item) {
		Bookmark queryItem = (Bookmark)item;
		setQueryText(queryItem.getQuery());
		setProjectionText(queryItem.getProjection());
		setSortText(queryItem.getSort());
		setLimitText(queryItem.getLimit());
		setSkipText(queryItem.getSkip());

		selectEnd(queryBox);
		selectEnd(projectionBox);
		selectEnd(sortBox);
		selectEnd(limitBox);
		selectEnd(skipBox);
	}

	private void selectEnd(Text text) {
		if (text != null) {
			text.setSelection(text.getText().length());
		}
	}

	protected void createToolBars(Composite parent) {
		// Popup menus below are parented to the shell rather than to this panel, so each one gets
		// a dispose listener that frees it together with the panel instead of leaving it for the
		// shell's lifetime.
		queryHistory = QueryHistory.getInstance();
		if (bookmarks == null) {
			bookmarks = new BookmarkStore();
		}

		Composite myComp = new Composite(parent, SWT.NONE);
		myComp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).create());
		myComp.setLayout(LayoutBuilder.fillDefaults().create());

		Menu setDefaultMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> setDefaultMenu.dispose());

		MenuItem setDefaultMenuItem = new MenuItem(setDefaultMenu, SWT.NONE);
		setDefaultMenuItem.setText( "Set Default Query");
		setDefaultMenuItem.addSelectionListener(new TopLevelTabListener(this));

		MenuItem clearDefaultMenuItem = new MenuItem(setDefaultMenu, SWT.NONE);
		clearDefaultMenuItem.setText( "Clear Default Query");
		clearDefaultMenuItem.addSelectionListener(new ClearDefaultQueryListener(this));

		MenuItem restoreMenuItem = new MenuItem(setDefaultMenu, SWT.NONE);
		restoreMenuItem.setText( "Restore Default Query");
		restoreMenuItem.addSelectionListener(new RestoreDefaultQueryListener(this));

		Menu historyMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> historyMenu.dispose());

		MenuItem searchHistoryMenuItem = new MenuItem(historyMenu, SWT.NONE);
		searchHistoryMenuItem.setText( "Search Query History...");
		searchHistoryMenuItem.addSelectionListener(new SearchHistoryListener(this));

		MenuItem clearHistoryMenuItem = new MenuItem(historyMenu, SWT.NONE);
		clearHistoryMenuItem.setText( "Clear Query History");
		clearHistoryMenuItem.addSelectionListener(new ClearHistoryListener(this));

		Menu bookmarkMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> bookmarkMenu.dispose());
		bookmarkMenu.addMenuListener(new PanelOwner(this, bookmarkMenu));

		queryToolBar = new ToolBar(myComp, SWT.FLAT | SWT.RIGHT);
		queryToolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.FILL).create());

		setDefaultItem = new ToolItem(queryToolBar, SWT.DROP_DOWN);
		setDefaultItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/anchor.png"));
		setDefaultItem.setToolTipText("Set default query");
		setDefaultItem.addSelectionListener(new ToolbarMenuListener(this, setDefaultMenu));

		historyItem = new ToolItem(queryToolBar, SWT.DROP_DOWN);
		historyItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/history.png"));
		historyItem.setToolTipText("Search query history");
		historyItem.addSelectionListener(new SearchMenuListener(this, historyMenu));

		bookmarkItem = new ToolItem(queryToolBar, SWT.DROP_DOWN);
		bookmarkItem.setToolTipText("Bookmark current query");
		bookmarkItem.addSelectionListener(new BookmarkMenuListener(this, bookmarkMenu));
		// Sets an initial star icon before any query snapshot exists; the query box modify
		// listener updates it afterwards.
		updateBookmarkIcon((Bookmark)null);

		copyItem = new ToolItem(queryToolBar, SWT.PUSH);
		copyItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		copyItem.setToolTipText("Copy query to clipboard");
		copyItem.addSelectionListener(new RunSearchListener(this));

		pasteItem = new ToolItem(queryToolBar, SWT.PUSH);
		pasteItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
		pasteItem.setToolTipText("Paste query from clipboard");
		pasteItem.addSelectionListener(new ShowHistoryListener(this));
	}

	final void pasteQuery() {
		// The SWT clipboard holds native resources, so it is disposed right after reading. Content
		// that is not a String, including null when no text is present, makes the paste a silent
		// no-op.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		Object content = clipboard.getContents(TextTransfer.getInstance());
		clipboard.dispose();
		if (!(content instanceof String)) {
			return;
		}

		String code = (String)content;
		try {
			// Any exception from parsing or applying the script ends up in a dialog that shows the
			// error message next to the pasted code.
			CollectionQuery query = FindQueryParser.parseFindQuery(code);
			applyCollectionQuery(query);
		}
		catch (Exception e) {
			new StageScriptDialog(getShell(), "Collection View Query Script Error", "Failed to paste query\n\n" + e.getMessage(), code).open();
		}
	}

	private void applyCollectionQuery(CollectionQuery query) {
		String q = query.getQueryString();
		// A null query string leaves the filter box unchanged, while a blank one becomes "{}".
		// Projection and sort change only when the parsed query carries them.
		if (q != null) {
			setQueryText(StringUtils3.isBlank(q) ? "{}" : q);
		}

		if (query.hasProjection()) {
			String p = query.getProjection().toJson();
			setProjectionText(StringUtils3.isBlank(p) ? "{}" : p);
		}

		if (query.hasSort()) {
			String s = query.getSort().toJson();
			setSortText(StringUtils3.isBlank(s) ? "{}" : s);
		}

		// Skip and limit are always applied, so a paste overwrites both current values. A value of
		// 0 or below clears its box through the setters.
		setSkipText(query.getSkip());
		setLimitText(query.getLimit());
	}

	private CollectionQuery buildFindCommand(StatementContext ast, String script) {
		return (CollectionQuery)new ShellCommandParser(null, null).buildQuery("find", ast, script, false).create();
	}

	protected void createQueryPanel(Composite parent, boolean hasViewSelector) {
		queryBuilderComposite = new Composite(parent, SWT.NONE);
		queryBuilderComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
		// Four columns: the first row has the "Query" label cell and a query cell spanning three
		// columns. When shown, the option rows fill the columns as label, box, label, box —
		// Projection and Sort on one row, Skip and Limit on the next.
		queryBuilderComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).margins(0, 0).spacing(2, 5).extendedMargins(3, 3, 5, 5).create());

		this.createQueryBar(hasViewSelector);
	}

	protected void createQueryBar(boolean hasViewSelector) {
		Composite queryLabelLayout = new Composite(queryBuilderComposite, SWT.NONE);
		queryLabelLayout.setLayout(DialogFactory.createGridLayout(2));

		Label queryLabel = new Label(queryLabelLayout, SWT.NONE);
		queryLabel.setText("Query");

		// Only the flag is read from settings here; the option rows are created later by
		// setQueryBuilderShown.
		this.showQuery = AppSettings.getInstance().isShowQueryOptions();
		ToolBar toolBar = new ToolBar(queryLabelLayout, SWT.FLAT);
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		toggleBuilderItem = new ToolItem(toolBar, SWT.PUSH);
		toggleBuilderItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/bullet_arrow_down.png"));
		toggleBuilderItem.setToolTipText("Shows/Hides the projection, sort, skip, and limit options of the query");
		toggleBuilderItem.addSelectionListener(new ToggleOptionListener(this));
		optionsToolItem = toggleBuilderItem;

		Composite queryLayout = new Composite(queryBuilderComposite, SWT.NONE);
		queryLayout.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true, false).create());
		queryLayout.setLayout(DialogFactory.createGridLayout(2));
		this.queryBox = this.createQueryField(queryLayout, "{}", "query.query");
		this.queryBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_QUERY_BOX");
		this.queryBox.addKeyListener(new SearchKeyListener(this));
		this.queryBox.addFocusListener(new SearchFocusListener(this));
		// On every keystroke this copies the box into queryText, marks it as not yet formatted,
		// and rebuilds a snapshot so the bookmark star shows whether the current text is
		// bookmarked.
		this.queryBox.addModifyListener(newModifyLText -> {
			CollectionViewQueryPanel.this.queryText = CollectionViewQueryPanel.this.queryBox.getText();
			CollectionViewQueryPanel.this.queryEdited = false;
			CollectionViewQueryPanel.this.updateBookmarkIcon(CollectionViewQueryPanel.this.buildQueryState());
		});
		this.queryBox.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, true).create());

		// Dropdown of the run button; find is its default item, with findOne and count as the
		// other choices.
		Menu mnuRunFind = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> mnuRunFind.dispose());

		MenuItem menuItemFind = new MenuItem(mnuRunFind, SWT.PUSH);
		menuItemFind.setText("Run \"find(...)\"");
		menuItemFind.addSelectionListener(new ReRunSearchListener(this));
		mnuRunFind.setDefaultItem(menuItemFind);

		MenuItem menuItemFindOne = new MenuItem(mnuRunFind, SWT.PUSH);
		menuItemFindOne.setText("Run \"findOne(...)\"");
		menuItemFindOne.addSelectionListener(new ShowSummaryListener(this));

		MenuItem menuItemCount = new MenuItem(mnuRunFind, SWT.PUSH);
		menuItemCount.setText("Run \"count(...)\"");
		menuItemCount.addSelectionListener(new RunCountListener(this));

		ToolBar findToolbar = new ToolBar(queryLayout, SWT.FLAT | SWT.RIGHT);
		findToolbar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		if (Platform.isMac()) {
			findToolbar.setForeground(getParent().getForeground());
		}

		this.multiLineEditItem = new ToolItem(findToolbar, SWT.PUSH);
		this.multiLineEditItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page-edit.png"));
		this.multiLineEditItem.setToolTipText("Open multi-line query editor");
		this.multiLineEditItem.addSelectionListener(new MultiLineEditListener(this));
		this.queryToolItem = this.multiLineEditItem;

		TabFolderUtils.addSpacer(findToolbar, 10);

		this.runItem = new ToolItem(findToolbar, SWT.DROP_DOWN);
		this.runItem.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RUN_BUTTON");
		this.runItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
		this.runItem.setToolTipText("Run query (" + (Platform.isMac() ? "⌘R" : "Ctrl+R") + ")");
		this.runItem.addSelectionListener(new RunDropDownListener(this, findToolbar, mnuRunFind));

		this.explainItem = new ToolItem(findToolbar, SWT.PUSH);
		this.explainItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/explain.png"));
		this.explainItem.setToolTipText("Explain query");
		this.explainItem.addSelectionListener(new ExplainListener(this));

		// The visual builder button exists only when the caller asks for a view selector, so
		// visualBuilderItem may stay null; updateQueryBuilderState checks for that.
		if (hasViewSelector) {
			TabFolderUtils.addSpacer(findToolbar, 16);
			this.visualBuilderItem = new ToolItem(findToolbar, SWT.PUSH);
			this.visualBuilderItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/custom_search.png"));
			this.visualBuilderItem.setToolTipText("Show visual query builder");
			this.visualBuilderItem.setText("Visual Query Builder");
			this.visualBuilderItem.addSelectionListener(new VisualBuilderListener(this));
		}
	}

	public void openQueryDialog() {
		openQueryDialog(null);
	}

	public void openQueryDialog(String initialValue) {
		// A null initial value becomes an empty string before the preview dialog opens. The panel
		// is passed twice as two roles of QueryHistoryView, together with this panel's formatter.
		QueryPreviewDialog.show(getShell(), new QueryHistoryView(this, this, StringUtils3.nullToEmpty(initialValue), this.formatter));
	}

	public void setQueryBuilderShown(boolean shown) {
		this.showQuery = shown;
		// The arrow icon points up while the options are shown and down while they are hidden.
		if (this.showQuery) {
			this.toggleBuilderItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/bullet_arrow_up.png"));
		} else {
			this.toggleBuilderItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/bullet_arrow_down.png"));
		}

		// Widgets are built only if they are absent, so repeated calls with true do not duplicate
		// them. Each box starts from its stored string, which keeps values that were typed before
		// the rows were hidden.
		if (shown && this.projectionBox == null) {
			this.projectionLabel = new Label(this.queryBuilderComposite, SWT.NONE);
			this.projectionLabel.setText("Projection");
			this.projectionBox = this.createQueryField(this.queryBuilderComposite, this.projectionText, "query.projection");
			this.projectionBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_PROJECTION_BOX");
			this.projectionBox.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			this.projectionBox.addFocusListener(new ProjectionFocusListener(this));
			this.projectionBox.addKeyListener(new ProjectionKeyListener(this));
			this.projectionBox.addModifyListener(new ProjectionModifyListener(this));

			this.sortLabel = new Label(this.queryBuilderComposite, SWT.NONE);
			this.sortLabel.setText("Sort");
			this.sortBox = this.createQueryField(this.queryBuilderComposite, this.sortText, "query.sort");
			this.sortBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SORT_BOX");
			this.sortBox.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			this.sortBox.addKeyListener(new SortKeyListener(this));
			this.sortBox.addFocusListener(new SortFocusListener(this));
			this.sortBox.addModifyListener(new SortModifyListener(this));

			this.skipLabel = new Label(this.queryBuilderComposite, SWT.NONE);
			this.skipLabel.setText("Skip");
			this.skipLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
			this.skipLabel.setToolTipText("Skip this number of documents");
			this.skipBox = this.createQueryField(this.queryBuilderComposite, this.skipText, "query.skip");
			this.skipBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_SKIP_BOX");
			this.skipBox.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			this.skipBox.setToolTipText("Skip this number of documents");
			this.skipBox.addFocusListener(new SkipFocusListener(this));
			this.skipBox.addKeyListener(new SkipKeyListener(this));
			this.skipBox.addVerifyListener(new NumberVerifyListener());

			this.limitLabel = new Label(this.queryBuilderComposite, SWT.NONE);
			this.limitLabel.setText("Limit");
			this.limitLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
			this.limitLabel.setToolTipText("Number of documents to display");
			this.limitBox = this.createQueryField(this.queryBuilderComposite, this.limitText, "query.limit");
			this.limitBox.setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_LIMIT_BOX");
			this.limitBox.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			this.limitBox.setToolTipText("Maximum number of documents to retrieve");
			this.limitBox.addFocusListener(new LimitFocusListener(this));
			this.limitBox.addKeyListener(new LimitKeyListener(this));
			this.limitBox.addVerifyListener(new NumberVerifyListener());
		} else if (!shown) {
			if (this.projectionLabel != null) {
				this.projectionLabel.dispose();
				this.projectionLabel = null;
			}

			if (this.projectionBox != null) {
				this.projectionText = this.projectionBox.getText();
				this.projectionBox.dispose();
				this.projectionBox = null;
			}

			if (this.sortLabel != null) {
				this.sortLabel.dispose();
				this.sortLabel = null;
			}

			if (this.sortBox != null) {
				this.sortText = this.sortBox.getText();
				this.sortBox.dispose();
				this.sortBox = null;
			}

			if (this.skipLabel != null) {
				this.skipLabel.dispose();
				this.skipLabel = null;
			}

			if (this.skipBox != null) {
				this.skipText = this.skipBox.getText();
				this.skipBox.dispose();
				this.skipBox = null;
			}

			if (this.limitLabel != null) {
				this.limitLabel.dispose();
				this.limitLabel = null;
			}

			if (this.limitBox != null) {
				this.limitText = this.limitBox.getText();
				this.limitBox.dispose();
				this.limitBox = null;
			}

			this.notifyStateChanged();
		}

		// Relayout runs in both branches so that added or removed rows take or release space.
		this.layout(true, true);
	}

	@Override
	protected void createNavigationBar(Composite thisviewNavigationComp) {
		super.createNavigationBar(thisviewNavigationComp);
		this.createResultToolBar();
	}

	@Override
	protected void createRefreshItems() {
		// Order on the navigation bar: refresh, a separator, the inherited items, then the
		// last-page button, which stays disabled until displayPage finds the result not at EOF.
		ToolItem refreshItem = new ToolItem(this.navigationToolBar, SWT.PUSH);
		refreshItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_refresh.png"));
		refreshItem.setToolTipText("Refresh");
		refreshItem.addSelectionListener(new RefreshListener(this));

		new ToolItem(this.navigationToolBar, SWT.SEPARATOR);
		super.createRefreshItems();

		lastPageItem = new ToolItem(this.navigationToolBar, SWT.PUSH);
		lastPageItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/ff_tz.png"));
		lastPageItem.setToolTipText("Show last page of results");
		lastPageItem.addSelectionListener(new LastPageListener(this));
		lastPageItem.setEnabled(false);
	}

	final void goToLastPage(){
		if (!hasOpenCursor()) {
			// Without an open cursor every result is cached, so the last page starts at max(0,
			// lastIndex - pageSize + 1). With lastIndex 99 and pageSize 25 it starts at 75; with
			// lastIndex 10 it clamps to 0. An open cursor instead hands page index -1 to a fresh
			// query.
			goToPage(Math.max(0, pageCache.getLastIndex() - pageSize + 1), pageSize);
		} else {
			executeQuery(-1, pageSize);
		}
	}

	@Override
	public void showResults() {
		super.showResults();
		tabKind = TabKind.RESULTS_TAB;
	}

	protected void createResultToolBar() {
		// Grid children in order: a separator, the document toolbar, a second separator, and the
		// result toolbar. The bulk action item is created after the second separator, but it goes
		// into the document toolbar.
		resultBarComposite.setLayout(DialogFactory.createGridLayout(4));

		Label leftFill = new Label(resultBarComposite, SWT.SEPARATOR | SWT.VERTICAL);
		leftFill.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		final ToolBar documentToolbar = new ToolBar(resultBarComposite, SWT.FLAT);
		documentToolbar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		this.readOnlyLockItem = createReadOnlyLockItem(documentToolbar);
		this.readOnlyLockItem.addSelectionListener(new ReadOnlyLockListener(this));

		this.addDocItem = new ToolItem(documentToolbar, SWT.PUSH);
		this.addDocItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page_white_add.png"));
		this.addDocItem.setToolTipText("Add Document (" + (Platform.isMac() ? "⌘D" : "Ctrl+D") + ")");
		this.addDocItem.addSelectionListener(new AddDocumentListener(this));
		this.addDocItem.setEnabled(false);

		this.viewDocItem = new ToolItem(documentToolbar, SWT.PUSH);
		this.viewDocItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/json-view_tz.png"));
		this.viewDocItem.setToolTipText("View Document (F3)");
		this.viewDocItem.addSelectionListener(new ViewDocumentListener(this));
		this.viewDocItem.setEnabled(false);

		this.editDocItem = new ToolItem(documentToolbar, SWT.PUSH);
		this.editDocItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/page_white_edit.png"));
		this.editDocItem.setToolTipText("Edit Document (" + (Platform.isMac() ? "⌘J" : "Ctrl+J") + ")");
		this.editDocItem.addSelectionListener(new EditDocumentListener(this));
		this.editDocItem.setEnabled(false);

		this.updateDocItem = new ToolItem(documentToolbar, SWT.PUSH);
		this.updateDocItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/update_tz.png"));
		this.updateDocItem.setToolTipText("Show update dialog (" + (Platform.isMac() ? "⌘U" : "Ctrl+U") + ")");
		this.updateDocItem.addSelectionListener(new UpdateDocumentListener(this));
		this.updateDocItem.setEnabled(false);

		this.removeDocItem = new ToolItem(documentToolbar, SWT.PUSH);
		this.removeDocItem.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/remove_tz.png"));
		this.removeDocItem.setToolTipText("Show remove dialog (F8)");
		this.removeDocItem.addSelectionListener(new RemoveDocumentListener(this));
		this.removeDocItem.setEnabled(false);

		this.resultSeparator = new Label(resultBarComposite, SWT.SEPARATOR | SWT.VERTICAL);
		this.resultSeparator.setLayoutData(GridDataBuilder.swtDefaults().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		this.bulkActionItem = createBulkActionItem(documentToolbar);

		this.resultToolBar = new ToolBar(resultBarComposite, SWT.FLAT);
		this.resultToolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());

		// Document actions stay disabled until displayPage enables them once a page has been
		// shown.
		this.registerDocumentActions(this.addDocItem, this.removeDocItem, this.editDocItem, this.updateDocItem);
	}

	@Override
	public void addColumn() {
		// A read-only result set — one run with a projection, as the message states — blocks
		// adding columns; otherwise the inherited behaviour runs.
		if (this.resultSet != null && this.resultSet.isReadOnly()) {
			DialogUtils.openInformation(this.getShell(), "Add Column", "You're currently viewing a result set with projection.\n\nAdding columns is currently not possible.");
			return;
		}

		super.addColumn();
	}

	@Override
	public String getQueryText() {
		// Reads the widget directly, so the query bar must already exist. It returns the
		// single-line text, not the editor content that queryText may hold.
		return this.queryBox.getText();
	}

	protected void openJsonEditor() {
		JsonEditorDialog editor = new JsonEditorDialog(this.getShell(), this, 0, 0);
		editor.setTitle("Query JSON Editor");
		editor.setOkButtonText( "Run");
		editor.setContent(this.getQueryJson());
		if (editor.open() == 0) {
			// Runs of CR and LF are removed outright rather than turned into spaces, so "{\n  a:
			// 1\n}" shows as "{  a: 1}". setText fires the modify listener, which overwrites
			// queryText and clears queryEdited, so the two assignments after it must come second
			// to keep the full editor content.
			this.queryBox.setText(editor.getContent().replaceAll("(\\r|\\n|\\r\\n)+", ""));
			this.queryText = editor.getContent();
			this.queryEdited = true;
			this.executeQuery(0, pageSize);
		}
	}

	@Override
	protected String getQueryJson() {
		// Formats at most once per edit. After formatting, queryEdited stays true until the user
		// types again, so repeated calls return the cached formatted text.
		if (!this.queryEdited) {
			this.queryText = this.formatter.format(this.queryText);
			this.queryEdited = true;
		}
		return this.queryText;
	}

	@Override
	protected void handleException(final Exception e) {
		if (e instanceof JsonParseException) {
			this.showParseError((JsonParseException)e);
		} else {
			super.handleException(e);
		}
	}

	protected void showParseError(final JsonParseException e) {
		// The dialog shows the outer exception. When the matching input exists and the offset is
		// zero or greater, the caret moves to that offset and the box scrolls there; a null input,
		// such as a hidden projection box, skips that step.
		ErrorConsumer errorHandler = (ex, context, param1) -> {
			final JsonParseException innerE = (JsonParseException)ex;
			Text input = (Text)param1;
			DialogUtils.openError(this.getShell(), "Parse Error", e);

			if (input != null) {
				input.setFocus();

				if (innerE.getOffset() >= 0) {
					input.setSelection(innerE.getOffset(), innerE.getOffset());
					input.setTopIndex(innerE.getOffset());
				}
			}

		};
		// dispatch routes the error to one of three handlers: filter, projection or sort, each
		// bound to its own text box.
		e.dispatch((ex) -> {
			errorHandler.accept(ex, "search criteria", this.queryBox);
		}, (ex) -> {
			errorHandler.accept(ex, "projection", this.projectionBox);
		}, (ex) -> {
			errorHandler.accept(ex, "sort options", this.sortBox);
		});
	}

	protected String getProjection() {
		return this.projectionBox != null ? this.projectionBox.getText() : this.projectionText;
	}

	public String getSort() {
		return this.sortBox != null ? this.sortBox.getText() : this.sortText;
	}

	public int getSkip() {
		// NumberUtils.toInt returns the default 0 for null, empty, non-numeric or out-of-range
		// text. For example "25" gives 25, "" gives 0 and "abc" gives 0.
		return NumberUtils.toInt(this.skipBox == null? this.skipText : this.skipBox.getText(), 0);
	}

	public int getLimit() {
		return NumberUtils.toInt(this.limitBox == null? this.limitText : this.limitBox.getText(), 0);
	}

	final void saveDefaultQuery() {
		// Default queries are keyed by connection, database and collection. Clearing saves null
		// under the same key, and restoring passes whatever was loaded to applyQuery, which casts
		// it to Bookmark.
		defaultQueries.saveBookmark(getConnection(), this.getDatabase(), this.getCollectionName(), this.buildQueryState());
	}

	protected void restoreDefaultQuery() {
		HistoryItem newQuery = (HistoryItem)defaultQueries.loadBookmark(getConnection(), this.getDatabase(), this.getCollectionName());
		this.applyQuery(newQuery);
	}

	final void clearDefaultQuery() {
		defaultQueries.saveBookmark(getConnection(), this.getDatabase(), this.getCollectionName(), null);
	}

	@Override
	public void setControlsEnabled(boolean enabled) {
		super.setControlsEnabled(enabled);
		// Option boxes are null while hidden and widgets may be disposed during teardown, so every
		// control is checked first. The last-page button is enabled only when the result is also
		// not at EOF.
		if (!TabFolderUtils.isNullOrDisposed(this.queryBox)) {
			this.queryBox.setEditable(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.projectionBox)) {
			this.projectionBox.setEditable(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.sortBox)) {
			this.sortBox.setEditable(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.skipBox)) {
			this.skipBox.setEditable(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.limitBox)) {
			this.limitBox.setEditable(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.runItem)) {
			this.runItem.setEnabled(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.multiLineEditItem)) {
			this.multiLineEditItem.setEnabled(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.bookmarkItem)) {
			this.bookmarkItem.setEnabled(enabled);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.lastPageItem)) {
			this.lastPageItem.setEnabled(enabled && !this.isEOF());
		}

	}

	@Override
	protected boolean hasQueryBar() {
		return true;
	}

	@Override
	public void reloadResults(boolean resetPageIndex) {
		// With unsaved edits, the reload is queued and refresh runs instead. refresh re-runs from
		// page 0 when the filter text changed, and onJobFinished then runs the queued reload
		// against the new snapshot.
		if (loaderRunning) {
			DialogUtils.openInformation(this.getShell(), "Busy", "Previous operation still running!");
		} else {
			if (this.hasUnsavedChanges()) {
				this.pendingTasks.clear();
				this.pendingTasks.add((Runnable)() -> {
					CollectionViewQueryPanel.super.reloadResults(resetPageIndex);
				});
				this.refresh();
			} else {
				super.reloadResults(resetPageIndex);
			}
		}
	}

	@Override
	protected int displayPage(int offset, int length) {
		// Once any page is shown, the document actions and bulk action become available, and the
		// last-page button follows EOF.
		int readerCount = super.displayPage(offset, length);

		if (!TabFolderUtils.isNullOrDisposed(this.lastPageItem)) {
			this.lastPageItem.setEnabled(!this.isEOF());
		}

		if (!TabFolderUtils.isNullOrDisposed(this.addDocItem)) {
			this.addDocItem.setEnabled(true);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.viewDocItem)) {
			this.viewDocItem.setEnabled(true);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.editDocItem)) {
			this.editDocItem.setEnabled(true);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.updateDocItem)) {
			this.updateDocItem.setEnabled(true);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.removeDocItem)) {
			this.removeDocItem.setEnabled(true);
		}

		if (!TabFolderUtils.isNullOrDisposed(this.bulkActionItem)) {
			this.bulkActionItem.setEnabled(true);
		}

		return readerCount;
	}

	@Override
	public void refresh() {
		if (this.isDisposed()) {
			return;
		}

		// This is an exact comparison of the filter only. Any difference restarts at page 0, while
		// a change limited to projection, sort, skip or limit falls through to the inherited
		// refresh.
		if (StringUtils3.compare(this.queryText, this.lastQuery.getQuery()) != 0) {
			Logger.debug("Query JSON has changed, resetting page index");
			this.executeQuery(0, pageSize);
		} else {
			super.refresh();
		}

	}

	public boolean isSearchQuery() {
		return false;
	}

	protected boolean hasUnsavedChanges() {
		// Uses queryText rather than the box, and normalized string comparison for filter,
		// projection and sort, so formatting differences compare equal as far as compareNormalized
		// ignores them. Skip and limit compare as integers, so "" and 0 match.
		String newFilter = this.queryText;
		String newProjection = this.getProjection();
		String newSort = this.getSort();
		int newSkip = this.getSkip();
		int newLimit = this.getLimit();
		if (StringUtils3.compareNormalized(newFilter, this.lastQuery.getQuery()) != 0) {
			return true;
		} else if (StringUtils3.compareNormalized(newProjection, this.lastQuery.getProjection()) != 0) {
			return true;
		} else if (StringUtils3.compareNormalized(newSort, this.lastQuery.getSort()) != 0) {
			return true;
		} else {
			return newSkip != this.lastQuery.getSkip() || newLimit != this.lastQuery.getLimit();
		}
	}

	@Override
	public void executeQuery(final int pageIndex, final int pageSize) {
		this.runQuery(pageIndex, pageSize, true);
	}

	public void runQuery(final int pageIndex, final int pageSize, boolean saveQuery) {
		if (loaderRunning) {
			DialogUtils.openInformation(this.getShell(), "Busy", "Previous operation still running!");
		} else {
			FetchJob searchJob = null;
			this.prepareRun();

			try {
				final String newProjection = this.getProjection();
				// Compared before lastQuery is replaced below; reversing these steps would always
				// compare the new projection with itself.
				this.projectionChanged = !this.lastQuery.getProjection().equals(newProjection);
				final String newSort = this.getSort();
				final int newSkip = this.getSkip();
				final int newLimit = this.getLimit();
				this.lastQuery = this.buildQueryState();
				UsageTracker.INSTANCE.logExecutedFindQueryInCollectionView(!StringUtils3.isBlank(this.queryText), !StringUtils3.isBlank(newProjection), !StringUtils3.isBlank(newSort), newSkip > 0, newLimit > 0, this.isSearchQuery(), AppSettings.getInstance().getResultViewMode().toString(), this.supportsStreaming());
				this.clearResults();
				this.setControlsEnabled(false);
				// A pageSize of 0 or below falls back to the panel's own pageSize field.
				searchJob = jobFactory.createFindJob(getConnection(), database, collectionName, this.queryText, newProjection, newSort, newSkip, newLimit, pageIndex, pageSize > 0 ? pageSize : this.pageSize, this);
				this.runJob(searchJob);

				// History is recorded only for saving runs on panels whose toolbars exist, since
				// queryToolBar is set only by createToolBars.
				if (saveQuery && this.queryToolBar != null) {
					queryHistory.addItem(this.buildQueryState());
				}
			} catch (JsonParseException parseException) {
				this.showParseError(parseException);
				this.setControlsEnabled(true);
				return;
			} catch (Exception exception) {
				DialogUtils.openError(this.getShell(), "Run Query", exception);
				Logger.warn(exception);
				this.setControlsEnabled(true);
				return;
			}

			startProgress("Running query", false, false);
			showProgress = true;
			cancellable = true;

		}
	}

	public void explainQuery() {
		CollectionQuery explainJob;
		try {
			// Explain uses the current editor values, not the last run. A parse error is shown
			// against its box and nothing is sent to showExplain.
			explainJob = CollectionQuery.forCollection(this.getConnection(), database, collectionName).withQuery(queryText, getProjection()).withSort(getSort()).withSkip(getSkip()).withLimit(getLimit());
		} catch (JsonParseException e) {
			this.showParseError(e);
			return;
		}

		this.showExplain(explainJob);
	}

	protected abstract void showExplain(CollectionSource command);

	@Override
	public void requestPage(int pageIndex, int pageSize) {
		if (loaderRunning) {
			DialogUtils.openInformation(this.getShell(), "Busy", "Previous operation still running!");
		} else {
			FetchJob job;
			// Decision order: a cached page is shown; a page starting before the cache, or a cache
			// that ends short of the known total, re-runs the query; a fully loaded result shows
			// what exists; with no open cursor the query re-runs; otherwise more rows are read
			// from the open cursor.
			if (this.pageCache.contains(pageIndex, pageSize)) {
				this.displayPage(pageIndex, pageSize);
			} else if (this.pageCache.getFirstIndex() > pageIndex) {
				this.executeQuery(pageIndex, pageSize);
			} else if (this.pageCache.getLastIndex() + 1 < this.getTotalCount()) {
				this.executeQuery(pageIndex, pageSize);
			} else if (this.isFullyLoaded()) {
				this.displayPage(pageIndex, pageSize);
			} else if (!this.hasOpenCursor()) {
				this.executeQuery(pageIndex, pageSize);
			} else {
				// fetchFrom is how many requested rows are already cached. For pageIndex 50,
				// pageSize 25 and 10 cached rows, the job gets 50, 65 and 10. A null job
				// re-enables controls at once because nothing will finish later.
				int fetchFrom = this.pageCache.countCached(pageIndex, pageSize);

				this.setControlsEnabled(false);
				this.projectionChanged = false;
				job = jobFactory.createFetchMoreJob(this.getConnection(), this.resultSet.getSource(), pageIndex, pageIndex + pageSize - fetchFrom, fetchFrom, this);
				if (job == null) {
					this.setControlsEnabled(true);
				} else {
					this.runJob(job);
					startProgress("Reading documents", false, false);
					showProgress = true;
					cancellable = true;
				}
			}
		}
	}

	@Override
	public void onResult(QueryResultModel result, boolean complete) {
		if (this.isDisposed()) {
			return;
		}

		// A result whose selection no longer matches the active one belongs to a cancelled or
		// superseded run and is dropped.
		if (!result.matchesSelection(this.getActiveSelection())) {
			Logger.debug("Discarding cancelled result for " + result);
			return;
		}

		super.onResult(result, complete);
		// Columns reset after the inherited handling when the projection changed. resultSet is
		// assigned last, so during super.onResult it still refers to the previous result.
		if (this.projectionChanged) {
			this.resetColumns();
		}

		this.resultSet = result;
	}

	protected void copyAsCommand() {
		// Builds a shell find script from the current editor values and copies it to the
		// clipboard.
		String script = MongoScriptWriter.buildFindScript(this.collectionName, this.getQueryText(), this.getProjection(), this.getSort(), this.getSkip(), this.getLimit());
		ClipboardUtil.copyText(script);
	}

	protected boolean supportsStreaming() {
		return false;
	}

	@Override
	public void exportDocuments() {
		ExportSettings exportSettings = ExportSettingsFactory.createFull();
		exportSettings.collectionSource = new t3.utils.export.source.CollectionSource(this.getConnection().getId(), this.database, this.collectionName);
		exportSettings.namespaceSource = new FindQuerySource(this.getConnection().getId(), this.database, this.collectionName, this.getQueryText(), this.getProjection(), this.getSort(), this.getSkip(), this.getLimit());

		// Export always gets a collection source and a find-query source from the current values.
		// A selection source is added when documents are selected, and a document source when the
		// last result has documents.
		if (!documentsView.getSelectedDocuments().isEmpty()) {
			exportSettings.nested = true;
			exportSettings.selection = new SelectedDocumentsSource(documentsView.getSelectedDocuments());
		}

		if (this.resultSet != null && !this.resultSet.getResultSet().getDocuments().isEmpty()) {
			exportSettings.flat = true;

			CollectionSource cs = this.resultSet.getSource();
			Cursor cursor = null;
			if (cs.hasCursor()) {
				cursor = cs.getCursor();
			}

			// The script is rebuilt from the source that actually ran, with null parts written as
			// "{}". Its cursor, if it has one, goes along so the export can keep reading.
			exportSettings.documentSource = new QueryResultSource(MongoScriptWriter.buildFindScript(
					this.collectionName,
					cs.getFilter() == null ? "{}" : cs.getFilter().toJson(),
					cs.getProjection() == null ? "{}" : cs.getProjection().toJson(),
					cs.getSort() == null ? "{}" : cs.getSort().toJson(),
					cs.getSkip(),
					cs.getLimit()
			), this.resultSet.getResultSet().getDocuments(), cursor);
		}

		ExportWizard2 wizard = new ExportWizard2(exportSettings);

		// The export starts only when the dialog returns 0, the OK result.
		if (new ExportDialog(this.getShell(), wizard).open() == 0) {
			AppContext.getInstance().runExport(wizard.getSources(), wizard.createExportOptions());
		}
	}

	public void setQueryText(String queryText) {
		// Writes the widget directly, so it requires the query bar to exist; the box's modify
		// listener then updates queryText and the bookmark star.
		this.queryBox.setText(queryText);
	}

	public void setSortText(String sortText) {
		if (this.sortBox != null) {
			this.sortBox.setText(sortText);
		} else {
			this.sortText = sortText;
			this.notifyStateChanged();
		}
	}

	public void setLimitText(int limit) {
		// A value of 0 or below becomes "". With the box present, setText fires the box's modify
		// listener and that notifies listeners; without it, the setter notifies directly, so both
		// paths report the change.
		String limitText = limit > 0 ? Integer.toString(limit) : "";
		if (this.limitBox != null) {
			this.limitBox.setText(limitText);
		} else {
			this.limitText = limitText;
			this.notifyStateChanged();
		}
	}

	public void setSkipText(int skip) {
		String skipText = skip > 0 ? Integer.toString(skip) : "";
		if (this.skipBox != null) {
			this.skipBox.setText(skipText);
		} else {
			this.skipText = skipText;
			this.notifyStateChanged();
		}

	}

	public void setProjectionText(String projectionText) {
		if (this.projectionBox != null) {
			this.projectionBox.setText(projectionText);
		} else {
			this.projectionText = projectionText;
			this.notifyStateChanged();
		}
	}

	@Override
	public void updateQueryBuilderState() {
		if (!TabFolderUtils.isNullOrDisposed(this.visualBuilderItem)) {
			this.visualBuilderItem.setText(this.queryBuilderShown ? "Hide Query Builder" : "Visual Query Builder");
		}

		if (!TabFolderUtils.isNullOrDisposed(this.queryBuilderComposite)) {
			this.queryBuilderComposite.layout(true, true);
		}

		this.notifyStateChanged();
	}

	protected void readOneDocument() {
		if (loaderRunning) {
			DialogUtils.openInformation(this.getShell(), "Busy", "Previous operation still running!");
		} else {
			try {
				FetchJob searchJob = null;
				// Like runQuery, the snapshot is taken before the job is built. findOne uses only
				// the filter and the projection; a parse error returns before progress starts.
				this.lastQuery = this.buildQueryState();
				this.clearResults();
				searchJob = jobFactory.createFindOneJob(this.getConnection(), database, collectionName, this.queryText, this.getProjection(), this);
				this.runJob(searchJob);
			} catch (JsonParseException parseException) {
				this.showParseError(parseException);
				return;
			}

			startProgress("Reading document", true, false);
			showProgress = true;
			cancellable = true;
		}
	}

	final Bookmark buildQueryState() {
		// Records a timestamp of the current time in each snapshot, alongside the filter from
		// queryText and the other values read through their getters.
		Document doc = (new Document()).append(BookmarkField.QUERY.getFieldValue(), this.queryText)
				.append(BookmarkField.PROJECTION.getFieldValue(), this.getProjection())
				.append(BookmarkField.SORT.getFieldValue(), this.getSort())
				.append(BookmarkField.LIMIT.getFieldValue(), this.getLimit())
				.append(BookmarkField.SKIP.getFieldValue(), this.getSkip())
				.append(BookmarkField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());
		return new Bookmark(doc.toJson());
	}

	@Override
	public FetchJob createFetchJob(boolean useCurrentValues, ErrorConsumer parseErrorHandler) throws Exception {
		// useCurrentValues picks the editor values or the last run's values. Only filter, skip and
		// limit are passed, with no projection or sort.
		return jobFactory.createQueryJob(this.getConnection(), this.database, this.collectionName,
				useCurrentValues ? this.queryText : this.lastQuery.getQuery(),
				useCurrentValues ? this.getSkip(): this.lastQuery.getSkip(),
				useCurrentValues ? this.getLimit() : this.lastQuery.getLimit(),
				this, parseErrorHandler);
	}

	private Text createQueryField(Composite parent, String text, String queryField) {
		Text input = new Text(parent, SWT.BORDER | SWT.SINGLE);
		input.setText(text);
		UndoManager.install(input);
		// Pasted line breaks are turned into spaces so the query stays on one line
		input.addVerifyListener(e -> {
			// A CR is dropped and an LF becomes a space, so "a\r\nb" becomes "a b". e.text is
			// replaced only when something changed.
			String txt = e.text;
			StringBuilder buffer = new StringBuilder(txt.length());
			boolean modified = false;

			for(int i = 0; i < txt.length(); ++i) {
				char c = txt.charAt(i);
				if (c == '\r') {
					modified = true;
				} else if (c == '\n') {
					modified = true;
					buffer.append(' ');
				} else {
					buffer.append(c);
				}
			}

			if (modified) {
				e.text = buffer.toString();
			}
		});

		// Every text change in any query field, including setText from the setters, notifies state
		// listeners.
		input.addModifyListener(e -> this.notifyStateChanged());
		TextEditFixes.installShiftDeleteCut(input);
		return input;
	}

	@Override
	public void onJobFailed(String labelText, Throwable innerException) {
		pendingTasks.clear();
		super.onJobFailed(labelText, innerException);
	}

	@Override
	public void onJobFinished() {
		super.onJobFinished();
		// Runs a single queued task after the inherited completion handling, removing it first so
		// it cannot run twice.
		if (pendingTasks.size() > 0) {
			Logger.debug("Running queued operation");
			((Runnable)pendingTasks.remove(0)).run();
		}
	}

	protected void onLockToggled() {
		// Read-only mode follows the lock toggle's pressed state.
		this.setReadOnly(this.readOnlyLockItem.getSelection());
	}

	protected void saveState(State state) {
		state.set("showQuery", showQuery);
		state.set("queryBase", this.getQueryText());
		state.set("projection", this.getProjection());
		state.set("sort", this.getSort());
		state.set("skip", this.getSkip());
		state.set("limit", this.getLimit());
	}

	protected void restoreState(State state) {
		// Expects every key written by saveState to be present. The options rows are shown or
		// hidden first, so the later setters write into the boxes when they exist and into the
		// string fields when they do not.
		this.setQueryBuilderShown((Boolean)state.get("showQuery"));
		this.setQueryText((String)state.get("queryBase"));
		this.setProjectionText((String)state.get("projection"));
		this.setSortText((String)state.get("sort"));
		this.setSkipText((Integer)state.get("skip"));
		this.setLimitText((Integer)state.get("limit"));
	}

	protected void saveBuilderState(State state) {
		state.set("queryBuilder.collapsed", !queryBuilderShown);
	}

	protected void restoreBuilderState(State state) {
		// Only an expanded builder triggers work, and the update is deferred through runLater. A
		// collapsed state does nothing.
		boolean collapsed = (Boolean)state.get("queryBuilder.collapsed");
		if (!collapsed) {
			runLater(this::updateQueryBuilderState);
		}
	}

	protected void saveLockState(State state) {
		state.set("readOnlyLock", readOnlyLockItem.getSelection());
		state.set("pageSize", pageSize);
	}

	protected void restoreLockState(State state) {
		// States below version 2 carry no lock or page size, so those values keep their current
		// settings.
		if (state.getVersion() >= 2) {
			readOnlyLockItem.setSelection((Boolean)state.get("readOnlyLock"));
			setPageSize((Integer)state.get("pageSize"));
		}
	}
}
