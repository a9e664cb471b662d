/*
 * Builds a collection query tab on top of CollectionViewQueryPanel: a row with the navigation bar
 * and toolbars, the query panel, and a sash that holds a results folder (Result, Query Code and
 * Explain tabs) next to a query builder editor that starts hidden. Running a query or reading one
 * document goes through the superclass first and then refreshExplain, which regenerates the mongo
 * shell text and the query code source. refreshExplain explains at once only when the Explain tab
 * is selected. explainPending is shared with ExplainTabSelectionListener so that selecting the
 * Explain tab after showExplain does not explain twice. focusArea is set by the folder's focus and
 * selection listeners and read by traverseNext and traversePrevious.
 */
package t3.dataman.ui;

import com.mongodb.ExplainVerbosity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.mongodb.query.QueryTextFormatter;
import t3.dataman.history.HistoryItem;
import t3.dataman.ui.querycode.QueryCodePanel;
import app.utils.ClipboardUtil;
import app.utils.MongoScriptWriter;
import app.utils.QueryResultModel;
import t3.utils.codegen.CodeGeneratorFactory;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.widgets.ColorSupplier;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.connman.Connection3;
import app.utils.docsview.ContextMenu;
import app.utils.docsview.ResultsGrid;
import t3.utils.document.DocumentList;
import t3.utils.collectionview.CollectionViewQueryPanel;
import t3.utils.l.editor.SourceEditor;
import t3.utils.explain.view.ExplainView;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.TabNavigator;
import t3.utils.sampling.jobs.DocumentSampler;
import t3.utils.schema.SchemaScanner;
import t3.utils.settings.AppSettings;
import t3.utils.query.model.CollectionSource;
import t3.utils.document.Document2;
import t3.utils.widgets.tabs.ClosableTabItem;

public abstract class AbstractQueryTab extends CollectionViewQueryPanel implements ColorSupplier, TabNavigator {
	/**
	 * Data tags on the Result and Explain tab items; activate compares the selected item's data
	 * with RESULT_TAB_DATA to tell the application whether the Result tab is showing.
	 */
	private static final String RESULT_TAB_DATA = "result_tab";
	private static final String EXPLAIN_TAB_DATA = "explain_tab";
	private AppContext appWindow;
	private final ClosableTabItem tabItem;
	protected final QueryTextFormatter queryEditor;
	protected final SashPane sash;
	/**
	 * True until setResult receives the first non-null result, which then shows the edit hint and
	 * seeds the query editor's schema document once; tabs restored from a config set it to false.
	 */
	protected boolean firstLoad = true;
	private CTabFolder resultsFolder;
	private CTabItem explainTabItem;
	private QueryCodePanel queryCodeTab;
	ExplainView explainView;
	/**
	 * Set by showExplain once it has started an explain, and cleared by refreshExplain; while it
	 * is true, ExplainTabSelectionListener does not run explainQuery again when the Explain tab is
	 * selected.
	 */
	boolean explainPending = false;
	/**
	 * Mongo shell text for the current query, regenerated on every refreshExplain.
	 */
	protected String explainText = "";
	
	protected AbstractQueryTab(Composite parent, 
			AppContext appWindow, 
			Connection3 connection, 
			ClosableTabItem tabItem, 
			String database, 
			String collection) {
		// Widgets are built in a fixed order: the navigation and toolbar row, then the query
		// panel, then the sash. The results folder is created before queryEditor is assigned, so
		// nothing reached from createResultsFolder may use queryEditor.
		super(parent, 
				SWT.NONE, 
				appWindow.getServices(),
				connection);
				
		this.appWindow = appWindow;
		this.tabItem = tabItem;

		// database and collectionName must be set before updateTitle runs at the end of the
		// constructor.
		setDatabase(database);
		setCollection(collection);

		setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		Composite cc = new Composite(this, SWT.NONE);
		cc.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());
		// align(4, 4) is SWT.FILL in both directions; the row grabs width but not height, so the
		// sash gets the spare vertical space.
		cc.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, false).create());
		createNavigationBar(cc);
		
		createToolBars(cc);
		createQueryPanel(this, true);
		
		setQueryBuilderShown(AppSettings.getInstance().isQueryBuilderVisible());
		
		sash = new SashPane(this, SWT.HORIZONTAL);
		sash.setLayoutData(GridDataBuilder.fillDefaults().align(4,4).span(1, 1).grab(true, true).create()); 
		sash.setLayout(LayoutBuilder.fillDefaults().numColumns(1).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		
		createResultsFolder(sash);
		// The editor pushes query, projection and sort text back into the panel through these
		// setters, and its run action reruns the query at the current skip with a limit of 0.
		queryEditor = QueryTextFormatter.create(sash, this::setQueryText, this::setProjectionText, this::setSortText,
			() -> runQuery(currentSkip, 0));
		queryEditor.setVisible(false);
		
		sash.setWeights(new int[] { 50, 50 });
		
		// Saved sash weights are bound only when StateManager.isEmpty() is true. The listener
		// stores the current weights under the prefix plus the shell's key, and does nothing once
		// the shell is disposed.
		if (StateManager.isEmpty()) {
			final String keyPrefix = "CollectionTab.query_builder_sash."; //$NON-NLS-1$
			Shell sh = getShell();
			TabFolderUtils.bindSashWeights(sh, keyPrefix, sash, ev -> {
				if (TabFolderUtils.isDisposed(sh)) {
					return;
				}
				
				String key = keyPrefix + TabFolderUtils.getShellKey(sh);
				AppSettings.getInstance().getSashWeightStore().putWeights(key, sash.getWeights());
			});
		}
		
		// The flag is inverted so that toggleQueryBuilder flips it back to the value from settings
		// while it applies the matching editor visibility and toolbar state. Example: the setting
		// is true, this line makes it false, and the toggle sets it to true, shows the editor and
		// disables the query and options tool items.
		updateToolBar();
		queryBuilderShown = !queryBuilderShown;
		toggleQueryBuilder();
		tabItem.setControl(this);
		updateTitle();
	}
	
	protected AppContext getAppWindow() {
		return appWindow;
	}
	
	private void createResultsFolder(Composite parent) {
		resultsFolder = new CTabFolder(parent, SWT.BORDER);
		resultsFolder.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		resultsFolder.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).span(1, 1).grab(true, true).create());
		CTabItem resultsItem = createResultsTab(resultsFolder);
		createQueryCodeTab(resultsFolder);
		explainTabItem = createExplainTab(resultsFolder);
		resultsFolder.setSelection(resultsItem);
		
		// Focus entering the folder sets focusArea to RESULTS_TAB and leaving it resets focusArea
		// to TOP_LEVEL_TAB, which decides whether traverseNext and traversePrevious turn folder
		// pages.
		resultsFolder.addSelectionListener(new ResultsTabSelectionListener(this));
		resultsFolder.addListener(SWT.FocusIn, ev -> {
			if (ev.type == SWT.FocusIn) {
				focusArea = FocusArea.RESULTS_TAB;
			}			
		});
		resultsFolder.addListener(SWT.FocusOut, ev -> {
			if (ev.type == SWT.FocusOut) {
				focusArea = FocusArea.TOP_LEVEL_TAB;
			}
		});
	}
	
	private CTabItem createResultsTab(CTabFolder resultsFolder) {
		CTabItem resultsItem = new CTabItem(resultsFolder, SWT.NONE);
		resultsItem.setText("Result");
		// activate recognises the Result tab by this tag.
		resultsItem.setData(AbstractQueryTab.RESULT_TAB_DATA);
		Composite comp2 = new Composite(resultsFolder, SWT.V_SCROLL);
		comp2.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		comp2.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(1, 1).grab(true, true).create());
		resultsItem.setControl(comp2);
		// The composite is created with SWT.V_SCROLL, but its bar is hidden straight away.
		comp2.getVerticalBar().setVisible(false);
		createResultsHeader(comp2);
		
		resultsView = new ResultsGrid(comp2, this, viewSettings, AppContext.getInstance().getServices().getDocumentFormatter());
		resultsView.configure(true, AppSettings.getInstance().isTreeView(), AppSettings.getInstance().isShowFieldTypes(), AppSettings.getInstance().isExpandAll());
		resultsView.setController(resultsController);
		resultsView.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(1, 1).grab(true, true).create());

		setTreeView(AppSettings.getInstance().isTreeView());
		createResultsFooter(comp2);
		return resultsItem;
	}

	private CTabItem createQueryCodeTab(CTabFolder resultsFolder)  {
		CTabItem queryCodeItem = new CTabItem(resultsFolder, SWT.NONE);
		
		// The panel's refresh control calls tab.refresh through RefreshSelectionListener;
		// createContents runs only after the item owns the panel and its layout data is set.
		queryCodeTab = new QueryCodeTab(this, resultsFolder, SWT.NONE, new RefreshSelectionListener(this));
		queryCodeTab.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		queryCodeTab.setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(1, 1).grab(true, true).create());
		queryCodeTab.setEditorLayoutData(GridDataBuilder.fillDefaults().align(4, 4).span(1, 1).grab(true, true).create());
		queryCodeItem.setControl(queryCodeTab);
		queryCodeItem.setText("Query Code");
		queryCodeTab.createContents();
		
		return queryCodeItem;
	}
	
	private CTabItem createExplainTab(CTabFolder resultsFolder) {
		CTabItem explainItem = new CTabItem(resultsFolder, SWT.NONE);
		explainItem.setText("Explain");
		explainItem.setData(AbstractQueryTab.EXPLAIN_TAB_DATA);
		explainView = new ExplainView(resultsFolder);
		explainItem.setControl(explainView);
		// A second selection listener on the same folder, so that selecting this tab can trigger
		// explainQuery.
		resultsFolder.addSelectionListener(new ExplainTabSelectionListener(this, resultsFolder));
		
		return explainItem;
	}
	
	@Override
	public void runQuery(int skipCount, int limitCount) {
		runQuery(skipCount, limitCount, true);
	}
	
	@Override
	public void runQuery(int skipCount, int limitCount, boolean async) {
		// The explain and query code are refreshed as soon as super.runQuery returns, whether or
		// not the query itself has finished.
		super.runQuery(skipCount, limitCount, async);
		refreshExplain();
	}
	
	@Override
	protected void readOneDocument() {
		super.readOneDocument();
		refreshExplain();
	}
	
	@Override
	protected void applyHistoryItem(HistoryItem item) {
		// The builder editor is emptied before the history item is applied, so the item is not
		// merged with the old builder fields.
		queryEditor.clear(false);
		super.applyHistoryItem(item);
	}
	
	public void setDatabaseAndCollection(String dbName, String collectionName) {
		// The fields are assigned directly, and every view that shows the names is then updated by
		// hand. The document list is null until documents are loaded, so it is renamed only when
		// present.
		this.database = dbName;
		this.collectionName = collectionName;
		DocumentList list = resultsView.getDocumentList();
		if (list != null) {
			list.setName(collectionName);
		}
		updateTitle();
		navigationBar.setDatabase(dbName);
		navigationBar.setCollection(collectionName);
		navigationBar.layout(true, true);
		resultsView.setCollectionName(collectionName);
	}
	
	@Override
	protected void fillContextMenu(Menu menu, ContextMenu cm) {

		// These flags are set on cm before super.fillContextMenu, so the items that super adds
		// reflect export visibility and read-only editing.
		cm.setExportVisible(true);
		if (resultSource != null && resultSource.isReadOnly()) {
			cm.setEditEnabled(false);
		}
		
		super.fillContextMenu(menu, cm);
		new MenuItem(menu, SWT.SEPARATOR);

		// Export is always added but is enabled only if cm allows it; Import is added only when
		// cm.canImport() is true.
		MenuItem exportItem = new ActionMenuItem(menu, SWT.PUSH);
		exportItem.setText("E&xport...");
		exportItem.setImage(transferImage);
		exportItem.setEnabled(cm.canExport());
		exportItem.addSelectionListener(new ExportSelectionListener(this));
		
		if (cm.canImport()) {
			MenuItem importItem = new ActionMenuItem(menu, SWT.PUSH);
			importItem.setText("&Import...");
			importItem.setImage(transferImage);
			importItem.addSelectionListener(new ImportSelectionListener(this));
		}
		
	}
	
	public void refreshView() {
		// In text view the source editor is reformatted if it is still alive; otherwise
		// toggleQueryBuilder runs, which flips the builder's visibility.
		if (isTextViewActive()) {
			SourceEditor editor = resultsView.getTextView().getEditor();
			if (editor != null && !editor.isDisposed()) {
				editor.reformat(true, false);
			}
		} else {
			toggleQueryBuilder();
		}
	}
	
	@Override
	public boolean isSearchQuery() {
		return queryBuilderShown;
	}
	
	@Override
	public void toggleQueryBuilder() {
		// While the builder is shown, the plain query and options tool items are disabled; the
		// superclass toggle runs last, after the sash is laid out again.
		queryBuilderShown = !queryBuilderShown;
		queryEditor.setVisible(queryBuilderShown);
		sash.layout(true, true);
		queryToolItem.setEnabled(!queryBuilderShown);
		optionsToolItem.setEnabled(!queryBuilderShown);
		super.toggleQueryBuilder();
	}
	
	@Override
	protected void copyAsCommand() {
		// With the builder shown, the find script is built from the editor's query, projection and
		// sort plus the current skip and limit, instead of from the plain query panel.
		if (!queryBuilderShown) {
			super.copyAsCommand();
		} else {
			ClipboardUtil.copyText(MongoScriptWriter.buildFindScript(collectionName, queryEditor.getQuery(), queryEditor.getProjection(), 
				queryEditor.getSort(), getSkip(), getLimit()));
		}
	}

	@Override
	public void setResult(QueryResultModel result, boolean preserveSkip) {
		// Returns without effect once the tab is disposed.
		if (isDisposed()) {
			return;
		}
		super.setResult(result, preserveSkip);
		// Runs only for the first non-null result: the result documents are merged through
		// SchemaScanner.mergeLimited into one schema document for the query editor.
		if (result != null && firstLoad) {
			firstLoad = false;
			statusLabel.setText("Double-click field to edit value");
			Document2 queryDoc = SchemaScanner.mergeLimited(result.getResultSet().getDocuments(), true, 100);
			queryEditor.setSchemaDocument(queryDoc);
		}
	}
	
	@Override
	public Color getColor() {
		// Returns null without a connection. System collections take their color from the
		// "$System" group and all other collections from "$Collections".
		if (getConnection() == null) {
			return null;
		}
		if (Connection3.isSystemCollection(getDatabase(), getCollection())) {
			return getConnection().getColorSettings().getColor(getDatabase(), "$System",
				getCollection());
		}
		return getConnection().getColorSettings().getColor(getDatabase(), "$Collections",
			getCollection());
	}

	public void updateTitle() {
		if (tabItem.isDisposed()) {
			return;
		}
		// Example: with the setting on, database "shop" and collection "orders" give the title
		// "shop.orders"; with it off, the title is just "orders".
		StringBuilder buf = new StringBuilder();
		if (AppSettings.getInstance().isShowDatabaseInTitle()) {
			buf.append(database).append("."); //$NON-NLS-1$
		}
		buf.append(collectionName);
		tabItem.setText(buf.toString());
	}
	
	private void refreshExplain() {
		// The same source feeds both the shell text and the query code tab, which is marked
		// unmodified. explainPending is cleared, so the next selection of the Explain tab explains
		// again unless the tab is selected now.
		CollectionSource source = buildSource();
		explainText = CodeGeneratorFactory.forLanguage("mongo shell").generate(source);
		queryCodeTab.setSource(source);
		queryCodeTab.setModified(false);
		explainPending = false;
		if (resultsFolder.getSelection() != null && resultsFolder.getSelection().getControl() == explainView) {
			explainQuery();
		}
	}
	
	@Override
	protected void showExplain(CollectionSource source) {
		// Uses QUERY_PLANNER verbosity and selects the Explain tab, then sets explainPending so
		// the selection listener does not repeat the explain.
		explainView.explain(source, ExplainVerbosity.QUERY_PLANNER);
		resultsFolder.setSelection(explainTabItem);
		explainPending = true;
	}
	
	@Override
	public void activate() {
		super.activate();
		
		// Returns if the folder is disposed; otherwise it reports per window whether the selected
		// results item is the Result tab.
		if (TabFolderUtils.isDisposed(resultsFolder)) {
			return;
		}
		
		CTabItem item = resultsFolder.getSelection();
		if (!TabFolderUtils.isDisposed(item)) {
			AppContext.getInstance().setResultsTabSelected(AppContext.getInstance().getWindowId(getShell()),
				RESULT_TAB_DATA.equals(item.getData()));
		}
	}
	
	void loadSample() {
		// Samples with a count of 50. The callback is moved to the UI thread through queryEditor;
		// a null document is ignored, and redraw is turned off while the schema and the three
		// fields' suggestions are updated, then turned back on in finally even if an update
		// throws.
		new DocumentSampler().sample(getConnection(), getDatabase(), getCollection(), 50, (oneDoc, hasMulti) -> {
			TabFolderUtils.asyncExec(queryEditor, () -> {
				if (oneDoc == null) {
					return;
				}
				
				queryEditor.setRedraw(false);
				try {
					queryEditor.setSchemaDocument(oneDoc);
					queryEditor.getQueryField().refreshSuggestions();
					queryEditor.getProjectionField().refreshSuggestions();
					queryEditor.getSortField().refreshSuggestions();
				} finally {
					queryEditor.setRedraw(true);
				}
			});
		});
	}
	
	@Override
	public void resetTraversal() {
		// Returns focus tracking to the top-level tab, so the next traversal is left to the
		// caller.
		focusArea = FocusArea.TOP_LEVEL_TAB;
	}
	
	@Override
	public boolean traverseNext() {
		if (isDisposed()) {
			return false;
		}
		// Returns false at top level so the caller moves between top-level tabs; in RESULTS_TAB
		// the folder turns one page. Any other focus area returns true without moving.
		if (focusArea == FocusArea.TOP_LEVEL_TAB) return false;
		if (focusArea == FocusArea.RESULTS_TAB) {
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		return true;
	}
	
	@Override
	public boolean traversePrevious() {
		if (isDisposed()) {
			return false;
		}
		if (focusArea == FocusArea.TOP_LEVEL_TAB) return false;
		if (focusArea == FocusArea.RESULTS_TAB) {
			resultsFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		return true;
	}
	
	@Override
	protected void saveBuilderState(State state) {
		super.saveBuilderState(state);
		// The query builder editor's contents are stored after the superclass state.
		state.storeQueryBuilder(queryEditor);
	}
	
	@Override
	protected void saveLockState(State state) {
		// The selected results tab index is saved, and restoreLockState reads it back.
		state.set("resultsTabFolderIndex", resultsFolder.getSelectionIndex());
		super.saveLockState(state);
	}
	
	@Override
	protected void restoreLockState(State state) {
		super.restoreLockState(state);
		// The index is unboxed, so the state must contain the key that saveLockState writes.
		int index = (Integer) state.get("resultsTabFolderIndex");
		resultsFolder.setSelection(index);
	}
}
