/*
 * Builds a map-reduce editor tab with four parts: a header showing user, connection, database and
 * an editable collection name; a toolbar; stage tabs (options, query, map, reduce, finalize,
 * scope) in the upper half of a vertical split; and result views in the lower half. Running a full
 * job, an inline run or a preview walks the stage tabs held in tabs, lets each add its options to
 * one shared parameter map, checks that the required functions are present, and hands everything
 * with a MapReduceJob callback to the shared MapReduceRunner. The same tabs feed serializeJob and
 * are rebuilt by loadJob, which back the script save and load methods. captureState and the
 * restoring constructor round-trip the tab's state, while focusArea, set by activation listeners,
 * steers result lookup and page navigation.
 */
package t3.dataman.mapreduce;

import com.google.common.base.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import app.utils.DatabaseContext;
import app.utils.DocumentType;
import app.utils.Platform;
import app.utils.ScriptFileEditor;
import app.utils.StringUtils3;
import t3.utils.analytics.Analytics;
import t3.utils.connman.Connection3;
import app.utils.docsview.Exportable;
import app.utils.docsview.LiveCollectionView;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.RestorableTab;
import t3.utils.gui.TabNavigation;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.mapreduce.MapReduceRunner;
import t3.utils.mapreduce.OutputMode;
import t3.utils.settings.AppSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.ConnectionComposite;

/**
 * Tab that handles generic map-reduce jobs.
 */
public final class MapReduceTab extends ConnectionComposite
		implements DatabaseContext, ScriptFileEditor, Exportable, TabNavigation, RestorableTab {

	/**
	 * Title text exposed for callers; only MAP_REDUCE_TITLE is used here, as the prefix of the tab
	 * title after loading a job without a file path.
	 */
	public static final String OPEN_TITLE = "Open Map-Reduce";
	public static final String MAP_REDUCE_TITLE = "Map-Reduce";

	/**
	 * Fallback preview limit returned by getLimit when the options tab's preview field cannot be
	 * parsed as an integer.
	 */
	public static final int DEFAULT_LIMIT = 50;

	// Application instance
	AppContext appWindow;

	/**
	 * Map Reduce runner
	 */
	protected MapReduceRunner jobRunner;

	/**
	 * Database the job reads from; sent to the runner and also stored in the serialized job as
	 * inputDB so loadJob can warn on a mismatch.
	 */
	String database;

	/**
	 * Collection the job runs on (may be empty)
	 */
	private String collectionName;

	/**
	 * Editable collection field; its modify listener keeps collectionName in step with the text
	 * and marks the job dirty.
	 */
	protected Text collectionText;

	/**
	 * Shows the connection's user name; kept out of the layout when there is no user name.
	 */
	private Label userLabel;

	// Toolitems to show the input/output documents
	private ToolItem showInputItem, showOutputItem;

	/**
	 * Holds an abbreviated connection description; this shortened text, not the full description,
	 * is what saveConnectionInfo stores.
	 */
	private Label connectionLabel;

	/**
	 * Shows the database name, abbreviated at construction and set unabbreviated by
	 * restoreConnectionInfo.
	 */
	private Label databaseLabel;

	/**
	 * Check item for keeping earlier result tabs; its selection mirrors retainResults and is reset
	 * from saved state on restore.
	 */
	ToolItem retainItem;

	/**
	 * Stage tabs created by createTabFolders and recreated by loadJob; addTabStates stores each
	 * one in the captured state.
	 */
	private OptionsTab outputTab;
	private MapTab mapTab;
	private ReduceTab reduceTab;
	private FinalizeTab finalizeTab;
	private ScopeTab scopeTab;
	private QueryTab queryTab;

	/**
	 * Path of the file the job was loaded from or saved to; stays null until setScriptPath is
	 * called.
	 */
	private String scriptPath = null;

	/**
	 * Set through setModified; it only makes the tab dirty when scriptPath names a file that does
	 * not exist (see isDirty).
	 */
	private boolean modified = false;

	/**
	 * Unsaved-change flag, set by edits to the collection name and cleared at the end of the
	 * constructor.
	 */
	private boolean dirty = false;

	/**
	 * Field initializers run after the super constructor but before the constructor body, so
	 * createToolbar can read this setting when it builds the retain check item.
	 */
	protected boolean retainResults = AppSettings.getInstance().isRetainResultTabs();

	/**
	 * Upper half of the split, holding one item per stage tab; its selected item decides which
	 * show input/output buttons are enabled.
	 */
	protected CTabFolder stagesFolder;

	/**
	 * Lower half of the split, holding one closable item per result view created by
	 * createResultTab.
	 */
	protected CTabFolder resultsFolder;

	/**
	 * Tracks which folder was activated last; getResultsFolder, focusNext and focusPrevious act
	 * only when it is STAGES or RESULTS_TAB.
	 */
	protected FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;

	/**
	 * Stage tabs keyed by name; a Hashtable gives no ordering, so the job-building loops visit
	 * tabs in no fixed order and their error lists come out in that order.
	 */
	protected Map<String, AbstractJobTab> tabs = new Hashtable<String, AbstractJobTab>();

	private static final String TAB_KEY = "MapReduceTab";

	/**
	 * Create a new {@link MapReduceTab}, an initiate the create call
	 * 
	 * @param appWindow
	 *            Application instance
	 */
	public static MapReduceTab create(Composite tabFolder, AppContext appWindow, Connection3 connection, String database,
			String collection, String query, String sort, String limit) {

		// The constructor and postCreate run in this order; code that calls the constructor
		// directly does not get the postCreate step.
		MapReduceTab tab = new MapReduceTab(tabFolder, appWindow, connection, database, collection, query, sort,
				limit);

		tab.postCreate();

		return tab;
	}

	/**
	 * @param appWindow
	 *            Application instance
	 */
	public MapReduceTab(Composite parent, AppContext appWindow, Connection3 connection, String database,
			String collection, String query, String sort, String limit) {

		// The connection may be null, as in the restoring constructor; getUserName and
		// createConnectionPanel check for that.
		super(parent, SWT.NONE, connection);

		this.appWindow = appWindow;

		jobRunner = appWindow.getServices().getMapReduceRunner();
		this.database = database;
		// A null collection becomes an empty string, so later equality checks and text fields
		// never see null from this path.
		collectionName = Strings.nullToEmpty(collection);

		setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		// Order matters: createToolbar must run before createTabFolders, which disables
		// showInputItem and showOutputItem, and refreshState needs stagesFolder from
		// createTabFolders.
		createConnectionPanel(this);

		createToolbar(this);

		createTabFolders(this);

		// With no query, sort or limit, the options stage is selected; if any of the three is
		// given, the query stage is filled with them and selected instead.
		if (query == null && sort == null && limit == null) {
			stagesFolder.setSelection(((OptionsTab) findTab(OptionsTab.class)).tabItem);
		}
		else {
			QueryTab query2 = (QueryTab) findTab(QueryTab.class);
			if (query2 == null) {
				query2 = new QueryTab(this, query, sort, limit);
			}
			else {
				query2.setQuery(query);
				query2.setSort(sort);
				// A limit of "0", or "0" padded with spaces, is not passed on, so the query tab
				// keeps its own limit value; for example "25" is set but " 0 " is skipped.
				if (limit != null && !limit.trim().equals("0")) {
					query2.setLimit(limit);
				}
			}

			stagesFolder.setSelection(query2.tabItem);
		}

		refreshState(false);

		// Clears the dirty flag last, because filling the widgets during construction must not
		// count as a user edit.
		setDirty(false);
	}

	/**
	 * Make a {@link MapReduceTab} for restoration.
	 * 
	 * @param state
	 *            {@link MapReduceTabState} with the state
	 * @param parms
	 *            Holds the parent composite and the application instance
	 */
	MapReduceTab(MapReduceTabState state, Parameters parms) {
		// Delegates with a null connection; the description, database and collection shown are
		// then overwritten from the state by restoreConnectionInfo.
		this((Composite) parms.get("parent"), (AppContext) parms.get("appWindow"), null,
				(String) state.get("database"), (String) state.get("collection"), (String) state.get("query"),
				(String) state.get("sort"), (String) state.get("limit"));

		restoreConnectionInfo(state);
		// Unboxes the stored Boolean written by captureState, then syncs the toolbar check item,
		// which createToolbar set from the settings default.
		retainResults = (Boolean) state.get("retainResults");
		retainItem.setSelection(retainResults);
		restoreViewState(state);

		// Reselects the stage by the index captured from stagesFolder.getSelectionIndex().
		stagesFolder.setSelection((Integer) state.get("selectedTab"));

		// Once the state is loaded, the parent is redrawn and the selected stage's content is
		// refreshed later, since a freshly created tab item may not have refreshed itself yet.
		loadStateThen(state, connection -> {
			getParent().redraw();
			runLater(() -> refreshItem(stagesFolder.getSelection()));
		});
	}

	protected void createConnectionPanel(Composite parent) {

		Composite panel = new Composite(parent, SWT.NONE);
		// Eight columns: icon and label pairs for user, connection, database and collection.
		panel.setLayout(LayoutBuilder.swtDefaults().numColumns(8).margins(2, 5).create());
		panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		Label label = new Label(panel, SWT.NONE);
		label.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
		// The user icon and label start excluded from the layout and are included only when
		// getUserName returns a non-empty name.
		label.setLayoutData(GridDataBuilder.fillDefaults().exclude(true).create());

		userLabel = new Label(panel, SWT.NONE);
		userLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1)
				.grab(false, false).exclude(true).create());

		if (!getUserName().isEmpty()) {
			userLabel.setText(getUserName());
			((GridData) label.getLayoutData()).exclude = false;
			((GridData) userLabel.getLayoutData()).exclude = false;
		}

		TabFolderUtils.applyLabelStyle(userLabel);

		label = new Label(panel, SWT.NONE);
		label.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));

		connectionLabel = new Label(panel, SWT.NONE);
		connectionLabel.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 2).create());

		// With no connection the label and tooltip are empty.
		String connectionDescription = getConnection() != null ? getConnection().getDescription() : "";

		connectionLabel.setToolTipText(connectionDescription);

		// Maximum characters shown for the connection and database labels; the tooltip keeps the
		// full text.
		int CONN_AND_DB_WIDTH = 22;

		connectionLabel.setText(StringUtils3.abbreviate(connectionDescription, CONN_AND_DB_WIDTH));

		TabFolderUtils.applyLabelStyle(connectionLabel);

		label = new Label(panel, SWT.NONE);
		label.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));

		databaseLabel = new Label(panel, SWT.NONE);
		databaseLabel.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 2).create());
		databaseLabel.setToolTipText(database);
		databaseLabel.setText(StringUtils3.abbreviate(database, CONN_AND_DB_WIDTH));

		TabFolderUtils.applyLabelStyle(databaseLabel);

		label = new Label(panel, SWT.NONE);
		label.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png"));

		collectionText = (Text) ControlFactory.FLAT_TABLE.createWidget(panel);
		collectionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(4, SWT.DEFAULT).create());
		// The text is set before the modify listener is added, so the initial value does not mark
		// the job dirty.
		collectionText.setText(collectionName);
		// Each edit updates collectionName, which runJob, runPreview and serializeJob read,
		// redraws the parent and marks the job dirty.
		collectionText.addModifyListener(event -> {

			collectionName = collectionText.getText();

			getParent().redraw();

			setDirty(true);
		});

		collectionText.addFocusListener(new CollectionFocusListener(this));
	}

	/**
	 * Refreshes the show input/output documents buttons and the selected editor
	 * 
	 * @param refreshAll
	 *            <code>true</code> to refresh all controls
	 */
	protected void refreshState(boolean refreshAll) {

		// Does nothing when no stage is selected; otherwise the input/output buttons are enabled
		// only for stage controls that implement ShowInputOutput, and take their tooltips from
		// them.
		CTabItem selectedTab = stagesFolder.getSelection();

		if (selectedTab != null) {

			Control control = selectedTab.getControl();

			boolean enabled = control instanceof ShowInputOutput;

			if (enabled) {
				ShowInputOutput show = (ShowInputOutput) control;
				showInputItem.setToolTipText(show.getShowInputLabel());
				showOutputItem.setToolTipText(show.getShowOutputLabel());
			}

			showInputItem.setEnabled(enabled);
			showOutputItem.setEnabled(enabled);

			// Editor stages refresh their editor, fully when refreshAll is true, as loadJob
			// requests after rebuilding the tabs.
			if (control instanceof EditorTabBase) {
				((EditorTabBase) control).refreshEditor(refreshAll);
			}

			refreshAppWindow();
		}
	}

	/**
	 * Refreshes the application window
	 */
	protected void refreshAppWindow() {
		appWindow.updateMenus(getShell());
	}

	protected void createTabFolders(Composite parent) {

		// A vertical sash split between the stage folder on top and the results folder below.
		SashPane tabSashForm = new SashPane(parent, SWT.VERTICAL | SWT.SMOOTH);
		tabSashForm.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
		tabSashForm.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		stagesFolder = new CTabFolder(tabSashForm, SWT.BORDER);

		stagesFolder.setLayout(LayoutBuilder.fillDefaults().margins(0, 0).create());
		stagesFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		stagesFolder.addSelectionListener(new StagesSelectionListener(this));

		stagesFolder.addFocusListener(new StagesFocusListener(this));
		// Activating the stage folder sets focusArea to STAGES and refreshes the menus; activating
		// the results folder only sets focusArea.
		stagesFolder.addListener(SWT.Activate, event -> {
			if (event.type == SWT.Activate) {
				focusArea = FocusArea.STAGES;
				refreshAppWindow();
			}
		});

		resultsFolder = TabFolderUtils.createTabFolder(tabSashForm);
		resultsFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		resultsFolder.addSelectionListener(new ResultsSelectionListener(this));

		resultsFolder.addFocusListener(new ResultsFocusListener(this));
		resultsFolder.addListener(SWT.Activate, event -> {
			if (event.type == SWT.Activate) {
				focusArea = FocusArea.RESULTS_TAB;
			}
		});

		// Weights 2 to 3 give the stages two fifths of the height and the results three fifths.
		tabSashForm.setWeights(new int[] {2, 3});

		// Creates the six stage tabs; the same six are recreated in loadJob, and the constructor
		// and findTab expect an options tab and a query tab to exist.
		outputTab = OptionsTab.getOrCreate(this);

		queryTab = QueryTab.create(this, null, null, null);
		mapTab = MapTab.create(this);
		reduceTab = ReduceTab.create(this);
		finalizeTab = FinalizeTab.create(this);
		scopeTab = ScopeTab.create(this);

		// Both buttons start disabled; refreshState enables them once a stage with input/output
		// support is selected.
		showInputItem.setEnabled(false);
		showOutputItem.setEnabled(false);
	}

	/**
	 * Clean way to refresh a tab item, needed in some non-refresh cases (immediately after a tab is created)
	 * 
	 * @param item
	 */
	private void refreshItem(CTabItem item) {

		// Only BaseComposite controls are refreshed; other controls are left alone.
		Control c = item.getControl();

		if (c instanceof BaseComposite) {
			((BaseComposite) c).refreshContent();
		}
	}

	protected void createToolbar(Composite parent) {

		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		// Five columns are declared, while only the toolbar and the documentation link are placed
		// in this panel.
		panel.setLayout(LayoutBuilder.fillDefaults().numColumns(5).margins(0, 0).extendedMargins(0, 0, 0, 3).create());

		ToolBar openToolbar = new ToolBar(panel, SWT.FLAT);
		openToolbar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.indent(0, Platform.isMac() ? 4 : 2).create());

		ToolItem item = new ToolItem(openToolbar, SWT.PUSH);

		item.setToolTipText("Load map-reduce file...");
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
		item.addSelectionListener(new LoadFileListener(this));

		// The save-as menu belongs to the shell rather than to this tab, so it is disposed
		// explicitly together with the tab.
		Menu saveAsMenu = new Menu(getShell(), SWT.POP_UP);
		addDisposeListener(event -> saveAsMenu.dispose());

		ActionMenuItem plainSaveItem = new ActionMenuItem(saveAsMenu, SWT.PUSH);
		plainSaveItem.setText("Save map-reduce file");
		plainSaveItem.addSelectionListener(new SaveFileListener(this));

		ActionMenuItem saveAsItem = new ActionMenuItem(saveAsMenu, SWT.PUSH);
		saveAsItem.setText("Save map-reduce file as...");
		saveAsItem.addSelectionListener(new SaveFileAsListener(this));

		// Save
		ToolItem saveItem = new ToolItem(openToolbar, SWT.DROP_DOWN);

		saveItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
		saveItem.setToolTipText("Save map-reduce file");
		// Drop-down save item: the listener receives the toolbar and menu so it can open the save
		// options.
		saveItem.addSelectionListener(new SaveDropDownListener(this, saveItem, openToolbar, saveAsMenu));

		TabFolderUtils.addSeparator(openToolbar, 16);

		item = new ToolItem(openToolbar, SWT.PUSH);

		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
		item.setToolTipText("Validate and execute the map-reduce job");
		item.addSelectionListener(new ExecuteListener(this));

		showInputItem = new ToolItem(openToolbar, SWT.PUSH);
		showInputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_input_tn.png"));
		showInputItem.addSelectionListener(new ShowInputListener(this));

		showOutputItem = new ToolItem(openToolbar, SWT.PUSH);
		showOutputItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/show_output_tn.png"));
		showOutputItem.addSelectionListener(new ShowOutputListener(this));

		item = new ToolItem(openToolbar, SWT.PUSH);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/clear_result_tabs_gt.png"));
		item.setToolTipText("Clear Result Tabs");
		item.addSelectionListener(new ClearResultsListener(this));

		retainItem = new ToolItem(openToolbar, SWT.CHECK);

		// Only on macOS in dark mode does the retain icon depend on the current retainResults
		// value; elsewhere one icon is used for both states.
		if (Platform.isMac() && ThemeSettings.CURRENT.isDarkMode()) {
			retainItem.setImage(retainResults
					? ImageLoader.getImage("/t3/utils/fc/16x16/retain_previous_tabs_DMActive.png")
					: ImageLoader.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
		}
		else {
			retainItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/retain_previous_tabs_gt.png"));
		}
		// The tooltip shows the shortcut built from MOD3 plus Shift plus P, formatted for the
		// platform.
		retainItem.setToolTipText(
				"Retain previous result tabs (" + TabFolderUtils.formatAccelerator(SWT.MOD3 + SWT.SHIFT + 'P') + ")");

		retainItem.addSelectionListener(new RetainResultsListener(this));
		retainItem.setSelection(retainResults);

		TabFolderUtils.addSeparator(openToolbar, 16);

		item = new ToolItem(openToolbar, SWT.PUSH);

		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
		item.setToolTipText("Copies the current map-reduce job to the clipboard");
		item.addSelectionListener(new CopyJobListener(this));

		item = new ToolItem(openToolbar, SWT.PUSH);

		item.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
		item.setToolTipText("Pastes a map-reduce job from the clipboard");
		item.addSelectionListener(new PasteJobListener(this));

		Link link = new Link(panel, 0);
		link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
				.indent(17, Platform.isMac() ? 4 : 2).create());
		link.setText("<a>Map-Reduce Documentation</a>");
		link.addSelectionListener(new DocumentationLinkListener(this));
	}

	/**
	 * Validates and executes the job (asynchronously)
	 */
	protected boolean runJob() {

		try {
			// Each non-disposed tab marked for use in the job adds its options to parameters and
			// returns its error messages; all errors are gathered so that one dialog lists them
			// together.
			Map<String, Object> parameters = new Hashtable<String, Object>();
			List<String> errors = new ArrayList<String>();
			tabs.forEach((k, t) -> {
				if (!t.isDisposed()) {
					if (t.isUseInJob()) {
						errors.addAll(t.buildParameters(parameters));
					}
				}
			});
			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}

			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + parameters);

			// Both the map and reduce functions must have been placed in parameters by the tabs;
			// the runner receives them separately and also inside the full map.
			if (!parameters.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			if (!parameters.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}

			Analytics.INSTANCE.logExecutedFullJobInMapReduceScreen(retainResults,
					AppSettings.getInstance().getDefaultViewMode().toString());

			// Returns true once the job is handed to the runner; the results reach this tab
			// through the MapReduceJob callback, not through the return value.
			jobRunner.runJob(getConnection(), database, collectionName,
					(String) parameters.get("map"), (String) parameters.get("reduce"),
					parameters, new MapReduceJob(this, parameters));

			return true;
		}
		catch (Exception error) {
			Logger.error(error);
			showError(error.toString());
			return false;
		}
	}

	/**
	 * Validates and executes the job (asynchronously) with inline output, limited to the preview limit.
	 *
	 * @param actionMode
	 *            Passed on to the result job
	 * @param includeFinalize
	 *            If <code>true</code> then the map-reduce job must include the finalize function, if it has one.
	 */
	protected boolean runJobInto(String actionMode, boolean includeFinalize) {

		try {
			Map<String, Object> parameters = new Hashtable<String, Object>();
			List<String> errors = new ArrayList<String>();
			// The tab filter differs from runJob: the options tab is always skipped; finalize is
			// included only when includeFinalize is true, whatever its own flag; query and scope
			// need their use-in-job flag; the map and reduce tabs are always included. For
			// example, with includeFinalize false, an enabled finalize function is left out.
			tabs.forEach((k, t) -> {
				if (!t.isDisposed()) {
					if (!(t instanceof OptionsTab) && (includeFinalize || !(t instanceof FinalizeTab))
							&& (!(t instanceof QueryTab) || t.isUseInJob())
							&& (!(t instanceof ScopeTab) || t.isUseInJob())) {
						errors.addAll(t.buildParameters(parameters));
					}
				}
			});
			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}

			Logger.debug("MapReduceTab.asyncRunJob(): options:\n\t" + parameters);

			if (!parameters.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			if (!parameters.containsKey("reduce")) {
				showError("A valid reduce(key, values) function is missing");
				return false;
			}

			// Set after the tabs have built their options, so inline output and the preview limit
			// override any output mode or limit a tab supplied.
			parameters.put("outAction", OutputMode.INLINE);
			parameters.put("limit", getLimit());

			jobRunner.runJob(getConnection(), database, collectionName,
					(String) parameters.get("map"), (String) parameters.get("reduce"),
					parameters, new MapReduceJob(this, parameters, actionMode));

			return true;
		}
		catch (Exception error) {
			Logger.error(error);
			showError(error.toString());
			return false;
		}
	}

	/**
	 * Validates and executes a preview of the map stage (asynchronously), leaving out the reduce, finalize and
	 * options tabs.
	 */
	protected boolean runPreview(String query, boolean isDeferredTransformerPageEnabled) {

		try {
			Map<String, Object> parameters = new Hashtable<String, Object>();
			List<String> errors = new ArrayList<String>();
			tabs.forEach((k, t) -> {
				// Reduce, finalize and options tabs are excluded, and the remaining tabs
				// contribute only when marked for use in the job.
				if (!(t instanceof ReduceTab) && !(t instanceof FinalizeTab) && !(t instanceof OptionsTab)
						&& !t.isDisposed()) {
					if (t.isUseInJob()) {
						errors.addAll(t.buildParameters(parameters));
					}
				}
			});
			if (!errors.isEmpty()) {
				showError("Options missing or invalid:\n\n" + String.join("\n", errors));
				return false;
			}

			// Forces inline output and records the collection and input database under the same
			// keys serializeJob uses.
			parameters.put("outAction", OutputMode.INLINE);
			parameters.put("mapReduce", collectionName);
			parameters.put("inputDB", database);

			Logger.debug("MapReduceTab.asyncRunPreviewJob(): options:\n\t" + parameters);

			// Only the map function is required here, since the preview never runs a reduce stage.
			if (!parameters.containsKey("map")) {
				showError("A valid map() function is missing");
				return false;
			}

			parameters.put("limit", getLimit());

			// The query argument is passed on to MapReduceJob in the same slot runJobInto uses for
			// its action mode.
			jobRunner.runPreview(getConnection(), database, collectionName,
					(String) parameters.get("map"), parameters,
					new MapReduceJob(this, parameters, query), isDeferredTransformerPageEnabled);

			return true;
		}
		catch (Exception error) {
			Logger.error(error);
			showError(error.toString());
			return false;
		}
	}

	/**
	 * @param path
	 *            Name or path of the file
	 */
	public void setFileTitle(String path) {
		// Only the last path element becomes the title; for example "jobs/count.js" gives
		// "count.js".
		File file = new File(path);
		setTabTitle(file.getName());
	}

	private void setTabTitle(String title) {
		// Does nothing when this control is not hosted in a tab item.
		CTabItem tabItem = TabFolderUtils.findTabItem(this);
		if (tabItem != null) {
			tabItem.setText(title);
		}
	}

	/**
	 * @return The tab title, or <code>null</code> if this control is not in a tab
	 */
	private String getTabTitle() {

		CTabItem tabItem = TabFolderUtils.findTabItem(this);
		if (tabItem == null) {
			return null;
		}

		String tabTitle = tabItem.getText();

		return tabTitle;
	}

	/**
	 * Returns the database the job runs on
	 */
	@Override
	public String getDatabase() {
		return database;
	}

	@Override
	public String getLabel() {
		return collectionName;
	}

	/**
	 * Serializes the current state of the job.
	 * <p>
	 * Options that the tabs build themselves are kept apart and removed from the job options.
	 */
	protected String serializeJob() {

		// Options that tabs build themselves go into uiSpecificOptions; jobOptions holds raw field
		// texts for every key the tabs did not supply.
		Map<String, Object> uiSpecificOptions = new HashMap<String, Object>();
		Map<String, Object> jobOptions = new HashMap<String, Object>();

		jobOptions.put("inputDB", database);
		// mapReduce goes into both maps, so the removal step below always leaves it only in
		// uiSpecificOptions.
		jobOptions.put("mapReduce", collectionName);

		uiSpecificOptions.put("mapReduce", collectionName);

		for (AbstractJobTab tab : tabs.values()) {
			// Tabs not marked for use in the job contribute nothing to either map.
			if (!tab.isUseInJob()) {
				continue;
			}

			// Error lists returned by buildParameters are ignored here, so a job with invalid
			// options can still be serialized.
			tab.buildParameters(uiSpecificOptions);

			if (tab instanceof MapTab) {
				jobOptions.put("map", ((MapTab) tab).functionText.getText());
			}
			else if (tab instanceof ReduceTab) {
				jobOptions.put("reduce", ((ReduceTab) tab).functionText.getText());
			}
			else if (tab instanceof FinalizeTab) {
				jobOptions.put("finalize", ((FinalizeTab) tab).functionText.getText());
			}
			else if (tab instanceof QueryTab) {
				QueryTab queryTab = (QueryTab) tab;
				jobOptions.put("query", queryTab.queryText.getText());
				jobOptions.put("sort", queryTab.sortText.getText());
				jobOptions.put("limit", queryTab.limitText.getText());
			}
			else if (tab instanceof ScopeTab) {
				jobOptions.put("scope", ((ScopeTab) tab).scopeText.getText());
			}
			else if (tab instanceof OptionsTab) {
				OptionsTab optionsTab = (OptionsTab) tab;

				jobOptions.put("out", optionsTab.outputCollectionField.getText());
				jobOptions.put("outAction", optionsTab.outputMode);
				jobOptions.put("db", optionsTab.getSelectedDatabase());
				jobOptions.put("sharded", optionsTab.shardedCheckbox.getSelection());
				jobOptions.put("nonAtomic", optionsTab.nonAtomicCheckbox.getSelection());
			}
		}

		// Removes from jobOptions every key a tab already supplied; for example, if the map tab
		// placed "map" in uiSpecificOptions, the raw map text is dropped from jobOptions.
		uiSpecificOptions.keySet().forEach(name -> jobOptions.remove(name));

		return jobRunner.serialize(uiSpecificOptions, jobOptions);
	}

	/**
	 * Loads a saved/pasted job
	 *
	 * @param props
	 * @return <code>true</code> if the job is loaded, <code>false</code> if it is not loaded
	 */
	@SuppressWarnings("unchecked")
	protected boolean loadJob(Map<String, Object> props) {

		// Asks for confirmation only when the job names a non-empty collection, carries an
		// inputDB, and that database differs from this tab's; answering anything but the first
		// button ("Yes") aborts the load with false.
		if (!StringUtils3.toStringOrEmpty(props.get("mapReduce")).isEmpty()
				&& props.containsKey("inputDB")
				&& !database.equals(props.get("inputDB"))) {

			Logger.warn("Loading/pasting for different database");

			String template = "Job was for database '" + props.get("inputDB")
					+ "' while this job will run on database '" + database + "'\n\nDo you want to continue?";

			int result = DialogUtils.openQuestion(getShell(), "Warning", template, 2,
					"MapReduceTab.loadStateFromString.different_database", new String[] {"Yes", "No"}, 0, 1);

			if (result != 0) {
				return false;
			}
		}

		// The type of the selected stage is remembered so that the same kind of stage can be
		// reselected after all tabs are rebuilt.
		Class<?> selectedType = stagesFolder.getSelection().getControl().getClass();

		// Iterates over a copy of the tabs so that the loop is not disturbed if closing a tab
		// changes the map.
		for (AbstractJobTab tab : new ArrayList<>(tabs.values())) {
			tab.close();
		}

		outputTab = OptionsTab.getOrCreate(this);

		// Missing query, sort or limit values become empty strings.
		queryTab = QueryTab.create(this, StringUtils3.toStringOrEmpty(props.get("query")),
				StringUtils3.toStringOrEmpty(props.get("sort")), StringUtils3.toStringOrEmpty(props.get("limit")));
		mapTab = MapTab.create(this);
		reduceTab = ReduceTab.create(this);
		finalizeTab = FinalizeTab.create(this);
		scopeTab = ScopeTab.create(this);

		if (props.containsKey("mapReduce")) {
			collectionName = StringUtils3.toStringOrEmpty(props.get("mapReduce"));
			collectionText.setText(collectionName);
		}

		if (props.containsKey("map")) {
			mapTab.functionText.setText(StringUtils3.toStringOrEmpty(props.get("map")));
		}

		if (props.containsKey("reduce")) {
			reduceTab.functionText.setText(StringUtils3.toStringOrEmpty(props.get("reduce")));
		}

		// outAction is passed as stored, without a presence check, so a job without it passes a
		// null output mode.
		outputTab.setOutput((OutputMode) props.get("outAction"),
				StringUtils3.toStringOrEmpty(props.get("out")));

		if (props.containsKey("db")) {
			outputTab.selectDatabase(StringUtils3.toStringOrEmpty(props.get("db")));
		}

		if (props.containsKey("sharded")) {
			outputTab.shardedCheckbox.setSelection(Boolean
					.parseBoolean(props.get("sharded").toString()));
			// SWT does not send selection events for setSelection made by program, so listeners
			// are notified by hand to update dependent controls.
			outputTab.shardedCheckbox.notifyListeners(SWT.Selection, null);
		}

		if (props.containsKey("nonAtomic")) {
			outputTab.nonAtomicCheckbox.setSelection(Boolean.parseBoolean(props
					.get("nonAtomic").toString()));
			outputTab.nonAtomicCheckbox.notifyListeners(SWT.Selection, null);
		}

		// Notifies the output-action combo's listeners once, after the output mode and checkboxes
		// are in place.
		outputTab.outputActionCombo.notifyListeners(SWT.Selection, null);

		if (props.containsKey("finalize")) {
			finalizeTab.setFunction(StringUtils3.toStringOrEmpty(props.get("finalize")));
		}

		if (props.containsKey("scope")) {
			scopeTab.setScope(StringUtils3.toStringOrEmpty(props.get("scope")));
		}

		// The query stage is enabled if any of query, sort or limit is present; finalize and scope
		// are enabled only when their own keys are present.
		queryTab.setUseInJob(props.containsKey("query")
				|| props.containsKey("sort")
				|| props.containsKey("limit"));

		finalizeTab.setUseInJob(props.containsKey("finalize"));
		scopeTab.setUseInJob(props.containsKey("scope"));

		outputTab.refreshView();
		queryTab.refreshView();
		mapTab.refreshView();
		reduceTab.refreshView();
		finalizeTab.refreshView();
		scopeTab.refreshView();

		// Relies on a tab of the remembered type existing again after the rebuild above.
		stagesFolder.setSelection(findTab(selectedType).tabItem);

		// A full refresh updates the buttons, editors and menus for the rebuilt tabs.
		refreshState(true);

		return true;
	}

	/**
	 * Retrieves the limit specified by the user in the {@link OptionsTab}, returning the {@link #DEFAULT_LIMIT} if
	 * invalid, empty or absent
	 * 
	 * @return The previewLimit
	 */
	public int getLimit() {
		try {
			// Any failure, such as non-numeric text or a missing options tab, yields
			// DEFAULT_LIMIT; for example " 200 " gives 200, "abc" gives 50, and "-5" is returned
			// as -5.
			int limit = Integer.parseInt(((OptionsTab) findTab(OptionsTab.class)).previewLimitField.getText()
					.trim());
			return limit;
		}
		catch (Exception error) {
			return DEFAULT_LIMIT; // Default limit
		}
	}

	/**
	 * Creates an empty {@link LiveCollectionView} in this tab
	 * 
	 * @param title
	 * @return The newly created {@link LiveCollectionView}
	 */
	protected LiveCollectionView createResultTab(String title) {
		// The view uses the default view mode from the settings and the current connection.
		LiveCollectionView resultView = new MapReduceResultView(this, resultsFolder,
				appWindow.getServices(), getConnection(), AppSettings.getInstance().getDefaultViewMode());

		CTabItem resultTab = TabFolderUtils.createTabItem(resultsFolder, SWT.NONE);
		resultTab.setText(title);
		resultTab.setShowClose(true);
		resultTab.setControl(resultView);

		resultView.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		// The new result becomes the selected tab, and the caller gets the view to fill.
		resultsFolder.setSelection(resultTab);

		return resultView;
	}

	/**
	 * Exports the documents from the active tab (invoked from the app instance)
	 */
	@Override
	public void exportDocuments() {
		// Falls through to the message when there is no results folder, no selected result, or the
		// selected control is not a MapReduceResultView.
		CTabItem tab = resultsFolder != null ? resultsFolder.getSelection() : null;
		if (tab != null) {
			Control data = tab.getControl();
			if (data instanceof MapReduceResultView) {
				((MapReduceResultView) data).exportDocuments();
				return;
			}
		}
		DialogUtils.openMessage(getShell(), "Export", "No exportable results");
	}

	protected AbstractJobTab findTab(Class<?> targetType) {
		// Returns the first tab that is an instance of the type, subclasses included; with several
		// matches, the Hashtable order decides which one is returned.
		for (AbstractJobTab tab : tabs.values()) {
			if (targetType.isInstance(tab)) {
				return tab;
			}
		}
		return null;
	}

	private String getUserName() {
		// Empty when there is no connection or no user; createConnectionPanel uses this to decide
		// whether to show the user label.
		String username = "";
		if (getConnection() != null && getConnection().getUser() != null) {
			username = getConnection().getUser().getName();
		}
		return username;
	}

	protected void showInfo(String message, String windowTitle) {
		DialogUtils.openInformation(getShell(), windowTitle, message);
	}

	protected void showError(String message) {
		showInfo(message, "Error");
	}

	@Override
	public boolean canClose() {
		return appWindow.canCloseTab(this);
	}

	@Override
	public DocumentType getTabKind() {
		return DocumentType.MAP_REDUCE;
	}

	@Override
	public String getScriptPath() {
		return scriptPath;
	}

	@Override
	public void setScriptPath(String path) {
		scriptPath = path;

		// syncExec runs refreshView on the UI thread and waits, so these setters can be called
		// from worker threads.
		getDisplay().syncExec(this::refreshView);
	}

	@Override
	public boolean isModified() {
		return modified;
	}

	@Override
	public void setModified(boolean modified) {
		this.modified = modified;

		getDisplay().syncExec(this::refreshView);
	}

	/**
	 * Shows whether the job has unsaved changes on the tab item.
	 */
	protected void refreshView() {
		// Shows the modified or saved marker on the tab item according to isDirty; does nothing if
		// the tab has no item.
		ClosableTabItem item = getTabItem();
		if (item != null) {
			if (isDirty()) {
				item.markModified();
			}
			else {
				item.markSaved();
			}
		}
	}

	@Override
	public boolean isDirty() {
		// && binds tighter than ||, so this reads dirty || (modified && the script file does not
		// exist).
		return dirty || modified && !new File(scriptPath).exists();
	}

	@Override
	public void setDirty(boolean dirty) {
		this.dirty = dirty;

		getDisplay().syncExec(this::refreshView);
	}

	@Override
	public void showScriptError(String message, Exception error) {
		// The error is logged even when the tab is already disposed; the dialog opens later on the
		// UI thread only for a live tab.
		Logger.error(error, message);

		if (isDisposed()) {
			return;
		}

		getDisplay().asyncExec(() -> {

			DialogUtils.openException(getShell(), "Map-Reduce Query Script Error", message, error);

		});
	}

	@Override
	public boolean isLive() {
		if (isDisposed()) {
			return false;
		}
		return true;
	}

	@Override
	public boolean loadState(String path, String content) throws Exception {
		if (isDisposed()) {
			return false;
		}

		// An empty result from deserialize makes loading fail with an exception after the entries
		// have been logged.
		Map<String, Object> props = jobRunner.deserialize(content);

		StringBuilder log = new StringBuilder("Loading state:\n");
		props.forEach((k, v) -> log.append("\tkey=" + k + "   value=(" + v.getClass() + ") "
				+ v.toString() + "\n"));
		Logger.debug(log.toString());

		if (props.isEmpty()) {
			throw new Exception("No valid map-reduce job found");
		}

		// Widget changes run synchronously on the UI thread; the title is set only when loadJob
		// succeeds, using the file name if a path is given, else "Map-Reduce: " plus the
		// collection.
		getDisplay().syncExec(() -> {

			if (loadJob(props)) {

				if (path != null) {
					setFileTitle(path);
				}
				else {
					setTabTitle(MAP_REDUCE_TITLE + ": " + Strings.nullToEmpty(collectionName));
				}
			}

			((ClosableTabItem) TabFolderUtils.findTabItem(this)).updateItem();
		});

		// Returns true even when the user declined loading into a different database.
		return true;
	}

	@Override
	public String getScriptText() throws Exception {
		if (isDisposed()) {
			return null;
		}

		return serializeJob();
	}

	@Override
	public boolean saveFile(String path, String content) throws Exception {
		if (isDisposed()) {
			return false;
		}

		// Writes the content first, then sets the title on the UI thread to the file name; dirty
		// and modified flags are not changed here.
		StringUtils3.writeFile(path, content);

		getDisplay().syncExec(() -> setFileTitle(path));

		return true;
	}

	@Override
	public void logOpenedFile(String filePath) {
		Analytics.INSTANCE.logOpenedFileInMapReduceScreen(filePath);
	}

	@Override
	public CTabFolder getResultsFolder() {

		// A results folder is offered only while the results area has focus and holds at least one
		// tab; otherwise null.
		if (focusArea == FocusArea.RESULTS_TAB) {
			if (resultsFolder.getItemCount() == 0) {
				return null;
			}
			return resultsFolder;
		}

		return null;
	}

	@Override
	public void resetFocus() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
	}

	@Override
	public boolean focusNext() {

		if (isDisposed()) {
			return false;
		}

		// No navigation at top-level focus or with an empty results folder; otherwise the focused
		// folder moves one page forward and true reports that the step was handled.
		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		}

		if (focusArea == FocusArea.RESULTS_TAB) {

			if (resultsFolder.getItemCount() == 0) {
				return false;
			}

			resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		else if (focusArea == FocusArea.STAGES) {
			stagesFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}

		return true;
	}

	@Override
	public boolean focusPrevious() {
		// Mirrors focusNext, moving one page back in the focused folder.
		if (isDisposed()) {
			return false;
		}

		if (focusArea == FocusArea.TOP_LEVEL_TAB) {
			return false;
		}

		if (focusArea == FocusArea.RESULTS_TAB) {

			if (resultsFolder.getItemCount() == 0) {
				return false;
			}

			resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		else if (focusArea == FocusArea.STAGES) {
			stagesFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}

		return true;
	}

	public final MapReduceTabState captureState() {

		MapReduceTabState state = new MapReduceTabState();

		// The restoring constructor reads the keys written here: connectionDescription, database,
		// collection, retainResults and selectedTab.
		storeBaseState(state);
		saveConnectionInfo(state);
		addTabStates(state);

		// Writes database and collection again with the same values saveConnectionInfo stored.
		state.set("database", getDatabase());
		state.set("collection", getLabel());
		state.set("retainResults", retainResults);
		state.set("selectedTab", stagesFolder.getSelectionIndex());

		storeViewState(state);

		return state;
	}

	private void addTabStates(MapReduceTabState state) {

		// Adds the six stage tabs, options first and query last.
		state.addTab(outputTab);

		state.addTab(mapTab);
		state.addTab(reduceTab);
		state.addTab(finalizeTab);
		state.addTab(scopeTab);

		state.addTab(queryTab);
	}

	private void saveConnectionInfo(MapReduceTabState state) {

		// Stores the label's shown text, which may be the abbreviated form of the connection
		// description.
		state.set("connectionDescription", connectionLabel.getText());

		state.set("database", getDatabase());

		state.set("collection", getLabel());
	}

	/**
	 * Restores the connection description, database and collection from the state into the fields and labels.
	 * 
	 * @param state
	 *            The {@link MapReduceTabState}
	 */
	private void restoreConnectionInfo(MapReduceTabState state) {

		// The restored connection text goes into the label but not its tooltip, and the database
		// label is given the full name without abbreviation.
		connectionLabel.setText((String) state.get("connectionDescription"));

		databaseLabel.setText((String) state.get("database"));
		database = (String) state.get("database");

		collectionName = (String) state.get("collection");
		// Setting the text triggers the collection field's modify listener, which updates
		// collectionName again and marks the job dirty.
		collectionText.setText((String) state.get("collection"));
	}

	@Override
	public State getState() {
		return captureState();
	}
}
