/*
 * Builds, runs and saves a MongoDB aggregation pipeline inside an SWT tab, and also serves as the
 * editor that creates or updates read-only views. The pipeline is kept in two parallel lists, the
 * stage entries and their editor tabs, shown in one tab folder: tab 0 is the Pipeline overview,
 * stage N sits at tab index N, and the Query Code, Explain and Options tabs follow the stages.
 * Each edit rebuilds a pending AggregateQuery. Execution opens the aggregate cursor on a worker
 * thread and hands it back to the UI thread, where an execution-id map decides whether the result
 * is still wanted. The same pipeline is converted to and from script text, a saved state map and a
 * view definition.
 */
package t3.dataman.aggregation;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.mongodb.AggregationOptions;
import com.mongodb.AggregationOptions.OutputMode;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;
import com.mongodb.Cursor;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.ExplainVerbosity;
import com.mongodb.client.model.Collation;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.dataman.ui.AppContext;
import t3.dataman.ui.CollationPanel;
import t3.dataman.ui.codegen.QueryCodeEditor;
import t3.dataman.ui.overlay.OverlayMessage;
import app.utils.ClipboardUtil;
import app.utils.DatabaseContext;
import app.utils.DocumentType;
import app.utils.ErrorFormatter;
import app.utils.Fileable;
import app.utils.StringUtils2;
import app.utils.Links;
import app.utils.NamedThread;
import app.utils.Platform;
import app.utils.ScriptIO;
import app.utils.ScriptSourceException;
import app.utils.SerializationMode;
import app.utils.StringUtils3;
import t3.utils.analytics.UsageTracker;
import t3.utils.connman.Connection3;
import t3.utils.connman.ViewDefinition;
import t3.utils.collectionview.QueryPreviewDialog;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.Exportable;
import t3.utils.explain.view.ExplainView;
import t3.utils.export.ExportInfo;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.FocusArea;
import t3.utils.gui.IFocusAreaParticipant;
import t3.utils.gui.ITabFolderPart;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.json.JsonParseException;
import t3.utils.query.model.AggregateQuery;
import t3.utils.serialization.json.reader.JsonDocumentParser;
import t3.utils.bsonjson.SerializerFactory;
import t3.utils.settings.AppSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.SashPane;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.ConnectionComposite;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * A composite to build and execute the aggregation pipeline in the shell.
 */
public final class AggregationComposite extends ConnectionComposite
		    implements
		    	DatabaseContext, ScriptIO, Fileable, Exportable, IFocusAreaParticipant, ITabFolderPart
{
	private static final int FIRST_STAGE_TAB_INDEX = 1;
	/**
	 * Compared against tab item text in several methods to recognise the pipeline tab, so the tab
	 * label and this constant must stay equal.
	 */
	private static final String PIPELINE_TAB_TITLE = "Pipeline";

	// keep track of where we are with arrow key navigation
	FocusArea focusArea = FocusArea.TOP_LEVEL_TAB;

	// Available pipeline stage operators
	final Map<String, StageTemplate> stageOperators = new LinkedHashMap<String, StageTemplate>();

	// The individual pipeline stages
	CTabItem pipelineTab;
	/**
	 * Ordered pipeline model: the entry at list index i carries stageNum i+1, its editor is
	 * stageTabs.get(i), and it is shown in tab item i+1; every method that inserts, moves or
	 * removes stages renumbers entries and tab labels to keep this.
	 */
	List<StageEntry> stageEntries = new ArrayList<StageEntry>();
	/**
	 * Parallel to stageEntries, index for index; findStageTab matches a tab to its entry by
	 * identity.
	 */
	List<AggregationStageTab> stageTabs = new ArrayList<AggregationStageTab>();
	/**
	 * Bold and italic fonts per stage tab item, released when the item is disposed; having a key
	 * here is also how hasStageFont tells stage tabs from the other tabs.
	 */
	Map<CTabItem,Pair<Font,Font>> stageFonts = new HashMap<CTabItem,Pair<Font,Font>>();

	// The namespace referenced by the aggregation pipeline
	final String database;
	/**
	 * Mirrors collectionText: the text's modify listener writes every change back here, so both
	 * typing and script loading update it.
	 */
	String collectionName;
	/**
	 * Name of the view being edited; saved into state only when non-null and set after a
	 * successful view save.
	 */
	private String viewName;
	
	// Support for aggregate query history
	static AggregationHistory queryHistory;

	// For view save support
	AppContext appWindow;

	// Support for collation
	private Optional<CollationPanel> collationOptions = Optional.empty();
	
	final CTabFolder tabFolder;
	ToolItem addStageItem;
	/**
	 * Fixed at construction; selects the view toolbar menu instead of the save menu and stops file
	 * names and collection names from replacing the tab title.
	 */
	private final boolean viewEditor;
	/**
	 * True until the first successful view save, which clears it so that later saves from the same
	 * editor take the update path in saveView.
	 */
	boolean creatingView;
	private Label connectionLabel;
	private Text collectionText;
	Button allowDiskUseButton;
	ToolItem viewItem;
	protected SashPane sashForm;
	private ToolItem duplicateStageItem;
	private ToolItem moveUpItem;
	private ToolItem moveDownItem;
	private ToolItem deleteStageItem;
	/**
	 * Model value for the "Allow disk use" option, read by buildAggregationOptions and
	 * buildScript; updateAllowDiskUse copies it onto the checkbox.
	 */
	boolean allowDiskUse;
	
	private String filePath = null;
	private boolean savedToFile = false;
	/**
	 * Cleared by setModified(false); hasUnsavedChanges combines it with the file fields above.
	 */
	private boolean modified = false;
	private ToolItem executeItem;
	private LegacyComposite queryCodeComposite;
	/**
	 * Last query that was built without parse errors; resetStageStates keeps the previous one when
	 * the current specifications fail to parse, and refreshResults feeds it to the query code
	 * editor.
	 */
	private AggregateQuery pendingQuery;
	/**
	 * Set by explainQuery; cleared by setModified(true) and before a forced explain in refresh.
	 */
	volatile boolean explainPending;
	/**
	 * Set by refreshResults and cleared by setModified(true).
	 */
	volatile boolean resultsOutdated;
	private ExplainView explainComposite;
	private CollationPanel collationEditor;
	protected PipelineFlowPanel stageListPanel;
	protected PipelineOutputPanel pipelineView;
	
	// Counter to track pending executions
	private volatile int executionCounter = -1;
	/**
	 * Maps an execution id to true while its result is still wanted and to false once its output
	 * was cleared; the entry is removed when the work reports back. Entries are added on the UI
	 * thread but removed from worker threads in saveViewInternal, hence the concurrent map.
	 */
	private Map<Integer, Boolean> pendingExecutions = new ConcurrentHashMap<Integer, Boolean>();
	
	// Optional delay (in ms, from the 3t.aggExecDelay system property) applied
	// after running the aggregation pipeline.
	private int executionDelayMs;

	private static final String COMPOSITE_THREAD_NAME = "AggregationComposite";	

	/**
	 * Creates an aggregation composite
	 * @param parent
	 * @param style
	 * @param viewEditor
	 * @param connection 
	 * @param database
	 * @param collectionName
	 * @param creatingView
	 * @param appWindow
	 */
	public static AggregationComposite create(Composite parent, int style, boolean viewEditor, Connection3 connection, String database, String collectionName, boolean creatingView, AppContext appWindow)
	{
		// Runs initialize() only after the constructor has built every widget.
		final AggregationComposite builder = new AggregationComposite(parent, style, viewEditor, connection, database, collectionName, creatingView, appWindow);
		builder.initialize();
		return builder;
	}
	
	/**
	 * Create a composite from an existing view.
	 * 
	 * @param composite
	 * @param style 
	 * @param connection 
	 * @param database 
	 * @param viewDef 
	 * @param appWindow
	 * 
	 * @return view's composite.
	 */
	public static AggregationComposite openView(Composite composite, int style, Connection3 connection, String database, ViewDefinition viewDef, AppContext appWindow)
	{
		final AggregationComposite builder = new AggregationComposite(composite, style, connection, database, viewDef, appWindow);
		builder.initialize();
		return builder;
	}
	
	/**
	 * Constructs a view editor from an existing view definition
	 * @param parent
	 * @param style
	 * @param connection 
	 * @param database 
	 * @param viewDef 
	 * @param appWindow
	 */
	private AggregationComposite(Composite parent, int style, Connection3 connection, String database, ViewDefinition viewDef, AppContext appWindow)
	{
		// Delegates with viewEditor true and creatingView false, using the collection the view is
		// defined on as the collection name.
		this(parent, style, true, connection, database, viewDef.viewOn, false, appWindow);
		
		this.viewName = viewDef.name;
		
		StringBuilder pipelineStr = new StringBuilder();
		// The stored view pipeline is serialized and wrapped into a
		// db.getCollection(...).aggregate(...) script, so it is loaded through the same parser as
		// files and clipboard text.
		SerializerFactory.getInstance().serialize(viewDef.pipeline, pipelineStr, SerializationMode.FIELD_VALUE_ONLY);
		final String script = collectionReference(viewDef.viewOn) + ".aggregate(" + pipelineStr.toString() + ");";
		
		try {
			loadFromScript(new AggregationScript(script).getAggregation());
		}
		catch(Exception x)
		{
			// A script that fails to parse is only logged and the editor stays with an empty
			// pipeline.
			Logger.error(x, "Unable to parse default aggregate script.");
		}
		
		// loadFromScript sets collectionText, whose modify listener marks the editor modified;
		// this resets the flag so a freshly opened view counts as unchanged.
		setModified(false);
	}

	/**
	 * Main constructor shared by the aggregation editor and the view editor
	 */
	private AggregationComposite(Composite parent, int style, boolean viewEditor, Connection3 connection, String database, String collectionName, boolean creatingView, AppContext appWindow)
	{
		super(parent, style, connection);
		this.viewEditor = viewEditor;
		this.creatingView = creatingView;
		setConnection(connection);
		this.database = database;
		// The connection and collectionName are assigned before populateStageOperators because the
		// $graphLookup template embeds the collection name and the $unwind template depends on the
		// server version.
		this.collectionName = collectionName;
		this.appWindow = appWindow;
		
		// Build the stage operator list
		populateStageOperators();
		
		// UI setup
		setLayout(LayoutBuilder.fillDefaults().margins(0,0).create());

		// Header, toolbar and tab area are stacked in creation order.
		createHeader(this);
		createToolbar(this);
		
		Composite tabComposite = new Composite(this, SWT.NONE);
		tabComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true,true).create());
		tabComposite.setLayout(LayoutBuilder.fillDefaults().margins(0,0).create());
		
		tabFolder = new CTabFolder(tabComposite, SWT.BORDER);
		tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true,true).create());
		tabFolder.setLayout(LayoutBuilder.fillDefaults().margins(0,0).create());

		// Build top-level tabs
		createPipelineTab(tabFolder);
		// The pipeline tab is created first so it owns index 0, which getSelectedStage, showStage
		// and all stage index arithmetic assume; stage tabs are later inserted at index+1, between
		// it and these three tabs.
		createQueryCodeTab(tabFolder);
		createExplainTab(tabFolder);
		createOptionsTab(tabFolder);
		
		// Show pipeline tab
		tabFolder.setSelection(0);
		
		// Needs pipelineView, so it runs after the tabs exist; with no stages it only builds the
		// pending query and clears the pipeline progress indicator.
		resetStageStates(0, true);
		
		tabFolder.addSelectionListener(new TabSelectionListener2(this));
		tabFolder.addListener(SWT.Activate, (e) -> {
			// Any activation of the folder moves arrow-key navigation to the STAGES area, which
			// traverseForward and traverseBackward use to page through tabs.
			if(e.type == SWT.Activate)
				focusArea = FocusArea.STAGES;
		});
		
		// Runs last because it reads toolbar items and the tab selection created above.
		updateStageButtons();
		
		// The 3t.aggExecDelay system property is read as milliseconds; a non-numeric value sets 0,
		// and without the property the field keeps its default 0, so executeQuery adds no delay.
		if(System.getProperties().containsKey("3t.aggExecDelay"))
		{
			String execDelayStr = StringUtils3.toStringOrEmpty(System.getProperty("3t.aggExecDelay"));
			try {
				executionDelayMs = Integer.parseInt(execDelayStr);
			}
			catch(NumberFormatException x)
			{
				executionDelayMs = 0;
			}
		}
	}

	/**
	 * Restores a composite from a saved state
	 */
	AggregationComposite(AggregationCompositeDescriptor state, Parameters context)
	{
		// Restores with a null connection; restoreConnectionState supplies it later through the
		// callback. The keys read here match those written by captureState.
		this((Composite) context.get("parent"), ((Integer) state.get("style")).intValue(),
				((Boolean) state.get("isViewEditor")).booleanValue(), null, (String) state.get("database"),
				(String) state.get("collectionOrView"), ((Boolean) state.get("creatingView")).booleanValue(),
				(AppContext) context.get("appWindow"));
		
		if(state.get("viewName") != null)
			viewName = (String) state.get("viewName");
		
		// Base state, then stage entries, then stage tabs: tabs are created for entries by list
		// position, so the entries must exist first.
		beginRestore();
		restoreBaseState(state);
		restoreStages(state);
		restoreStageTabs(state);
		// Once the connection is known, the header label and every stage tab are updated to it.
		restoreConnectionState(state, connection -> {
			connectionLabel.setText(connection.getDisplayName());
			connectionLabel.getParent().layout();
			for(AggregationStageTab tab : stageTabs)
				tab.updateConnection();
			getParent().redraw();
		});
		
		// Weights and tab selection share one try block, so a missing key fails the Integer
		// unboxing and also skips the selection restore; a stored index outside the current tab
		// count is ignored.
		try {
			int[] weights = new int[2];
			weights[0] = (Integer) state.get("pipelineWeight");
			weights[1] = (Integer) state.get("outputWeight");
			sashForm.setWeights(weights);
			int selTabIdx = (Integer) state.get("selTabIdx");
			if(selTabIdx >= 0 && selTabIdx < tabFolder.getItemCount())
				tabFolder.setSelection(selTabIdx);
		}
		catch(Exception x)
		{
			// missing or invalid layout state is ignored
		}
	}

	@Override
	public boolean isServerVersionAtLeastMinor(int majorVer, int minorVer)
	{
		return super.isServerVersionAtLeastMinor(majorVer, minorVer);
	}
	
	/**
	 * Fills the operator map in insertion order, keyed by operator name, each template pairing the
	 * name with the default specification text offered for a new stage.
	 */
	private void populateStageOperators()
	{
		// $addFields
		StageTemplate addFields = new StageTemplate("$addFields", "{\n    \"newField\": <expression>\n}", 7, 3, 4);
		stageOperators.put(addFields.name, addFields);
		
		// $bucket
		StageTemplate strBucket = new StageTemplate("$bucket", "{\n    groupBy: <expression>, // usually \"$path.to.field\"\n    boundaries: [ <lowerbound1>, <lowerbound2>, ... ],\n    default: \"Unknown\", // optional\n    output: { count: { $sum: 1 } } // optional\n}", 15, 3, 4);
		stageOperators.put(strBucket.name, strBucket);
		
		// $bucketAuto
		StageTemplate strBucketAuto = new StageTemplate("$bucketAuto", "{\n    groupBy: <expression>, // usually \"$path.to.field\"\n    buckets: 5, // number of buckets\n    output: { count: { $sum: 1 } }, // optional\n    granularity: \"\" // optional, supported: \"R5\", \"R10\", \"R20\", \"R40\", \"R80\", \"1-2-5\", \"E6\", \"E12\", \"E24\", \"E48\", \"E96\", \"E192\", \"POWERSOF2\" \n}", 15, 3, 4);
		stageOperators.put(strBucketAuto.name, strBucketAuto);

		// $count
		StageTemplate strCount = new StageTemplate("$count", "\"name of output field\"", 1, 3, 4);
		stageOperators.put(strCount.name, strCount);

		// $facet
		StageTemplate strFacet = new StageTemplate("$facet", "{\n    \"outputField1\": [ /* add stages */ ],\n    \"outputField2\": [ /* add stages */ ],\n    // add more facets\n}", 7, 3, 4);
		stageOperators.put(strFacet.name, strFacet);

		// $geoNear
		StageTemplate strGeoNear = new StageTemplate("$geoNear", "{\n    // geoNear options\n}", 6);
		stageOperators.put(strGeoNear.name, strGeoNear);
		
		// $graphLookup
		StageTemplate strGraphLookup = new StageTemplate("$graphLookup", "{\n    from: \"" + collectionName + "\",\n    startWith: <expression>, // connectToField value(s) that recursive search starts with\n    connectFromField: \"field in document from 'from'\",\n    connectToField: \"field in document from 'from'\",\n    as: \"name of field in output document\",\n    maxDepth: 10, // optional\n    depthField: \"depthField\" // optional - name of field in output documents\n}", 6, 3, 4);
		stageOperators.put(strGraphLookup.name, strGraphLookup);

		StageTemplate group = new StageTemplate("$group", "{\n    _id: <expression>,\n    //<field1>: { <accumulator1> : <expression1> },\n    //...\n}", 11);
		stageOperators.put(group.name, group);

		// $indexStats
		StageTemplate strIndexStats = new StageTemplate("$indexStats", "{\n    // should remain empty\n}", 0, 3, 2);
		stageOperators.put(strIndexStats.name, strIndexStats);
		
		StageTemplate limit = new StageTemplate("$limit", "// positive integer", 0);
		stageOperators.put(limit.name, limit);

		// $listSessions
		StageTemplate strListSessions = new SystemSessionsFilter(this, "$listSessions", "// Note: \n// =====\n// You need to set the cursor option on the Options tab with this operator.\n\n// Return all sessions for the currently authenticated user\n{ }\n\n// Return all sessions for the specified users\n// { users: [ { user: <user>, db: <db> }, ... ] }\n\n// Return all sessions for all users\n// { allUsers: true }", 0, 3, 6);
		stageOperators.put(strListSessions.name, strListSessions);

		StageTemplate lookup = new StageTemplate("$lookup", "// Equality Match\n{\n    from: \"<collection to join>\",\n    localField: \"<field from the input documents>\",\n    foreignField: \"<field from the documents of the 'from' collection>\",\n    as: \"<output array field>\"\n}\n\n// Uncorrelated Subqueries\n// (supported as of MongoDB 3.6)\n// {\n//    from: \"<collection to join>\",\n//    let: { <var_1>: <expression>, \u2026, <var_n>: <expression> },\n//    pipeline: [ <pipeline to execute on the collection to join> ],\n//    as: \"<output array field>\"\n// }\n", 24, 3, 2);
		stageOperators.put(lookup.name, lookup);
		
		// $match comes from the same factory insertStage uses for every new blank stage.
		StageTemplate match = StageTemplate.createMatchStage();
		stageOperators.put(match.name, match);
		
		StageTemplate out = new StageTemplate("$out", "\"<output-collection>\"", 0);
		stageOperators.put(out.name, out);
		
		StageTemplate project = new StageTemplate("$project", "{\n    // specifications\n    \n}", 28);
		stageOperators.put(project.name, project);
		
		StageTemplate redact = new StageTemplate("$redact", "{\n    // expression\n}", 6, 2, 6);
		stageOperators.put(redact.name, redact);
		
		// $replaceRoot
		StageTemplate strReplaceRoot = new StageTemplate("$replaceRoot", "{\n    newRoot: <replacementDocument>\n}", 6, 3, 4);
		stageOperators.put(strReplaceRoot.name, strReplaceRoot);
		
		// $sample
		StageTemplate strSample = new StageTemplate("$sample", "{\n    size: 1\n}", 6, 3, 2);
		stageOperators.put(strSample.name, strSample);
		
		StageTemplate skip = new StageTemplate("$skip", "// positive integer", 0);
		stageOperators.put(skip.name, skip);
		
		StageTemplate sort = new StageTemplate("$sort", "{\n    //<field1>: <1|-1>,\n    //<field2>: <1|-1> ...\n    \n}", 57);
		stageOperators.put(sort.name, sort);
		
		// $sortByCount
		StageTemplate strSortByCount = new StageTemplate("$sortByCount", "\"$path_to_field\"", 0, 3, 4);
		stageOperators.put(strSortByCount.name, strSortByCount);
		
		// $unwind
		StageTemplate unwind;
		// From server 3.2 $unwind gets the document form with includeArrayIndex and
		// preserveNullAndEmptyArrays; older servers get the plain path-string form.
		if(isServerVersionAtLeastMinor(3, 2))
			unwind = new StageTemplate("$unwind", "{\n    path : \"$path_to_an_array_field\",\n    includeArrayIndex : \"arrayIndex\", // optional\n    preserveNullAndEmptyArrays : false // optional\n}", 14, 3, 2);
		else
			unwind = new StageTemplate("$unwind", "\"$path_to_an_array_field\"", 0);
		stageOperators.put(unwind.name, unwind);
	}

	/**
	 * @return the isViewEditor
	 */
	public boolean isViewEditor() {
		return viewEditor;
	}
	
	/**
	 * @return whether a new view is being created
	 */
	public boolean isCreatingView() {
		return creatingView;
	}

	public void setTitleFromFile(String filePath) {
		// Only the file name without its directory becomes the tab title.
		setTabTitle(new File(filePath).getName());
	}
	
	private void setTabTitle(String title) {
		// If no tab item is found for this composite, the title is left unchanged.
		CTabItem tabItem = TabFolderUtils.findTabItem(this);
		if(tabItem != null)
			tabItem.setText(title);
	}
	
	@Override
	public String getDatabase() {
		return database;
	}
	
	@Override
	public String getLabel() {
		return collectionName;
	}
	/**
	 * Setting the text fires the collectionText modify listener, which also marks the editor
	 * modified, may retitle the tab and resets stage states.
	 */
	public void setCollectionName(String collectionName)
	{
		this.collectionName = collectionName;
		collectionText.setText(collectionName);
	}
	
	/**
	 * @return the viewName
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * @param viewName the viewName to set
	 */
	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	/**
	 * Returns the pipeline output's docs view on the Pipeline tab and the selected stage tab's
	 * current docs view on a stage tab; for the other tabs or no selection it returns null.
	 */
	public BaseDocsView getActiveResults()
	{
		CTabItem tabItem = tabFolder.getSelection();
		if(tabItem == null)
			return null;
		
		BaseDocsView result = null;
		if(tabItem.getText().equals(PIPELINE_TAB_TITLE))
		{
			result = this.pipelineView.getDocsView();
		}
		else if(tabItem.getControl() instanceof AggregationStageTab)
		{
			AggregationStageTab stage = (AggregationStageTab)tabItem.getControl();
			result = stage.currentDocsView();
		}
		
		return result;
	}
	
	/**
	 * Return the currently selected StageEntry
	 * @return
	 */
	final StageEntry getSelectedStage() {
		// Tab 0 defers to the selection in the stage list panel, -1 (nothing selected) gives null,
		// and any other index maps to list index selection-1. With two stages the Query Code tab
		// is index 3, giving stageIdx 2, which is past the list, so null.
		int selectedIndex = tabFolder.getSelectionIndex();
		if(selectedIndex == 0)
			return stageListPanel.getSelectedStage();
		else if(selectedIndex < 1)
			return null;
		else // pipeline preceeds the stages in the list
		{
			int stageIdx = selectedIndex - 1;
			return stageIdx < stageEntries.size() ? stageEntries.get(stageIdx) : null;
		}
	}
	
	@Override
	public void refresh() {
		// Each tab refreshes its own content; on the Explain tab explainPending is cleared first
		// so the explain is rerun.
		CTabItem selectedItem = tabFolder.getSelection();
		if(selectedItem == null)
			return;
		
		if(selectedItem.getText().equals(PIPELINE_TAB_TITLE))
			pipelineView.refresh();
		else if(selectedItem.getControl() instanceof AggregationStageTab)
		{
			((AggregationStageTab)selectedItem.getControl()).refresh();
		}
		else if(selectedItem.getControl() == queryCodeComposite)
		{
			refreshResults();
		}
		else if(selectedItem.getControl() == explainComposite)
		{
			explainPending = false;
			explainQuery();
		}
	}

	/**
	 * Update the window state based on the active view
	 */
	public void updateWindowState() {
		// Derives the refresh and export enablement from the selected tab and passes it to the
		// application window; a disposed selection returns without updating anything.
		if(this.isDisposed())
			return;
		
		boolean canRefresh, canExport;
		
		CTabItem selection = tabFolder.getSelection();
		if(selection == null)
			canRefresh = canExport = false;
		else if(selection.isDisposed())
			return;
		else if(selection.getText().equals(PIPELINE_TAB_TITLE))
		{
			canRefresh = pipelineView.hasOutput();
			canExport = pipelineView.hasResults();
		}
		else if(selection.getControl() instanceof AggregationStageTab)
		{
			AggregationStageTab tab = (AggregationStageTab)selection.getControl();
			canRefresh = tab.isPaneReady();
			canExport = tab.isShowingResults();
		}
		else if(selection.getControl() == queryCodeComposite)
		{
			canRefresh = true;
			canExport = false;
		}
		else if(selection.getControl() == explainComposite)
		{
			canRefresh = true;
			canExport = false;
		}
		else
			canRefresh = canExport = false;
		appWindow.updateWindowActions(this.getShell(), canRefresh, canExport);
	}
	
	@Override
	public void exportDocuments() {
		// Only an Exportable docs view can export; a view without a connection is given this
		// composite's connection first.
		final BaseDocsView bds = this.getActiveResults();
		if(!(bds instanceof Exportable))
		{
			DialogUtils.showMessage(getShell(), "Export", "No exportable results");
		}
		else
		{
			if(bds.getConnection()==null)
				bds.setConnection(this.getConnection());
			((Exportable)bds).exportDocuments();
		}
	}
	
	@Override
	public void prepareExport(ExportInfo job)
	{
		// The application's export actions are refreshed even when the active view cannot take
		// part.
		final BaseDocsView bds = getActiveResults();
		if(bds instanceof Exportable)
		{
			((Exportable)bds).prepareExport(job);
		}
		appWindow.refreshExportActions();
	}
	
	private void createHeader(Composite parent) 
	{
		Composite header = new Composite(parent, SWT.NONE);
		header.setLayout(LayoutBuilder.swtDefaults().numColumns(11).margins(2, 5).create());
		header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(0, -3).create());
		
		// User details
		{
			Label userIcon = new Label(header, SWT.NONE);
			userIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/user.png"));
			// User icon and label start excluded from the layout and are included only when a user
			// name is known.
			userIcon.setLayoutData(GridDataBuilder.fillDefaults().exclude(true).create());

			Label label = new Label(header, SWT.NONE);
			label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).indent(0,1).span(1,1).grab(false, false).exclude(true).create());
		
			final String userName = getUserName();
			if(!Strings.isNullOrEmpty(userName))
			{
				label.setText(userName);
				((GridData)userIcon.getLayoutData()).exclude = false;
				((GridData)label.getLayoutData()).exclude = false;
			}
		
			// added to prevent grid ignoring minimized labels
			TabFolderUtils.keepVisible(label);
		}
		
		// Server details
		{
			Label serverIcon = new Label(header, SWT.NONE);
			serverIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));
			serverIcon.setLayoutData(GridDataBuilder.fillDefaults().indent(0,1).create());

			final int MAX_WIDTH = 22;
			connectionLabel = new Label(header, SWT.NONE);
			connectionLabel.setLayoutData(GridDataBuilder.fillDefaults().indent(0,5).create());
			final String connDesc = (getConnection()!=null) ? getConnection().getDisplayName() : "";
			connectionLabel.setToolTipText(connDesc);
			// The label shows at most 22 characters while the tooltip carries the full connection
			// name.
			final String connText = StringUtils3.abbreviate(connDesc, MAX_WIDTH);
			connectionLabel.setText(connText);
			
			// added to prevent grid ignoring minimized labels
			TabFolderUtils.keepVisible(connectionLabel);
		}
		
		// Database
		{
			Label databaseIcon = new Label(header, SWT.NONE);
			databaseIcon.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png"));

			Label databaseLabel = new Label(header, SWT.NONE);
			databaseLabel.setLayoutData(GridDataBuilder.fillDefaults().indent(0,5).create());
			databaseLabel.setToolTipText(this.database);
			final String dbName = StringUtils3.abbreviate(this.database, 22);
			databaseLabel.setText(dbName);

			// added to prevent grid ignoring minimized labels
			TabFolderUtils.keepVisible(databaseLabel);
		}

		// Collection
		{
			Label iconLabel = new Label(header, SWT.NONE);
			iconLabel.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/collection.png"));
			
			collectionText = new Text(header, SWT.BORDER);
			collectionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(4, 2).create());
			collectionText.setText(this.collectionName);
			// Every edit updates collectionName and marks the editor modified; the tab title
			// follows the collection only when the query is not tied to a file and this is not a
			// view editor.
			collectionText.addModifyListener((e) -> {
				collectionName = collectionText.getText();
				if(!isSavedToFile() && ! viewEditor)
					setTabTitle("Aggregation: " + collectionName);

				setModified(true);
				
				// refresh results based on the new collection
				resetStageStates(0, true);
			});
			collectionText.addFocusListener(new TopLevelTabFocusListener(this));
			collectionText.addKeyListener(new KeyPressListener(this));
			
			bindControl(collectionText, "collection");
		}
		
		// tool bar
		{
			ToolBar toolBar = new ToolBar(header, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
			toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0,2).create());
			TabFolderUtils.addSeparator(toolBar, 16);
		
			// History button
			createHistoryButton(toolBar);
			
			ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
			copyItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
			copyItem.setToolTipText("Copies the current aggregate query to the clipboard");
			copyItem.addSelectionListener(new CopyQueryListener(this));

			ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
			pasteItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/paste.png"));
			pasteItem.setToolTipText("Pastes an aggregate query from the clipboard");
			pasteItem.addSelectionListener(new PasteQueryListener(this));
		}
	}
	
	/**
	 * Create toolbar(s) as composite header
	 * @param parent
	 */
	private void createToolbar(final Composite parent)
	{
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		content.setLayout(LayoutBuilder.fillDefaults().numColumns(5).margins(0, 0).extendedMargins(0, 5, 0, 3).create());
		
		ToolBar toolBar = new ToolBar(content, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		// macOS gets a 4-pixel top indent and other platforms 2, reused for the help bar below.
		final int yMargin = (Platform.isMac()) ? 4 : 2; 
		toolBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, yMargin).create());
		if(Platform.isMac())
			toolBar.setForeground(getParent().getForeground());
		
		ToolItem openItem = new ToolItem(toolBar, SWT.PUSH);
		openItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/open.png"));
		openItem.setToolTipText("&Open an aggregate query");
		openItem.addSelectionListener(new AttachListener(this));
		
		// Aggregation editors get a save drop-down; view editors instead get a view drop-down
		// whose label depends on whether the view is new.
		if(!viewEditor)
		{
			// These pop-up menus belong to the shell, not this composite, so each one is disposed
			// by a dispose listener on the composite.
			final Menu saveMenu = new Menu(this.getShell(), SWT.POP_UP);
			this.addDisposeListener((e) -> saveMenu.dispose());
			{
				ActionMenuItem saveItem = new ActionMenuItem(saveMenu, SWT.PUSH);
				saveItem.setText("Save the current aggregate query");
				saveItem.addSelectionListener(new DetachListener(this));
			}
			{
				ActionMenuItem saveAsItem = new ActionMenuItem(saveMenu, SWT.PUSH);
				saveAsItem.setText("Save the current aggregate query as...");
				saveAsItem.addSelectionListener(new HideListener(this));
			}
			{
				ActionMenuItem createViewItem = new ActionMenuItem(saveMenu, SWT.PUSH);
				createViewItem.setText("Create view from this aggregation query...");
				createViewItem.addSelectionListener(new ReloadPipelineAction(this));
			}
			
			ToolItem saveItem = new ToolItem(toolBar, SWT.DROP_DOWN);
			saveItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/save.png"));
			saveItem.setToolTipText("Save the current aggregate query");
			saveItem.addSelectionListener(new ToolItemDropdownListener(this, saveItem, toolBar,saveMenu));
			
			TabFolderUtils.addSeparator(toolBar, 16);
		}
		else
		{
			final Menu saveMenu = new Menu(this.getShell(), SWT.POP_UP);
			this.addDisposeListener((e) -> saveMenu.dispose());
			final ActionMenuItem createViewItem = new ActionMenuItem(saveMenu, SWT.PUSH);
			createViewItem.setText("Create this view");
			createViewItem.addSelectionListener(new StageRefreshListener(this));
			{
				ActionMenuItem saveAsItem = new ActionMenuItem(saveMenu, SWT.PUSH);
				saveAsItem.setText("Save the current aggregate query as...");
				saveAsItem.addSelectionListener(new ConfigureSelectionListener(this));
			}
			
			saveMenu.addMenuListener(new ViewMenuShownListener(this, createViewItem));
			
			viewItem = new ToolItem(toolBar, SWT.DROP_DOWN);
			viewItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));

			// A new view shows "Create View"; an existing view gets the "Update View" label from
			// updateViewButtonLabel and the edit icon.
			if(this.creatingView)
			{
				viewItem.setText("Create View");
				viewItem.setToolTipText("Creates a read-only view based on the current aggregate query");
				viewItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/add_view_tz.png"));
			}
			else
			{
				updateViewButtonLabel();
				viewItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/edit_view_tz.png"));
			}
			
			viewItem.addSelectionListener(new ToolBarMenuListener(this, toolBar, saveMenu));
			TabFolderUtils.addSeparator(toolBar, 16);
		}
		
		executeItem = new ToolItem(toolBar, SWT.PUSH);
		executeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/execute.png"));
		executeItem.setToolTipText("Execute full pipeline (F5)");
		executeItem.addSelectionListener(new ShowDetailsListener(this));
		TabFolderUtils.addSeparator(toolBar, 16);
		
		final Menu addStageMenu = new Menu(getShell(), SWT.POP_UP);
		this.addDisposeListener((e) -> addStageMenu.dispose());
		{
			ActionMenuItem addStageItem = new ActionMenuItem(addStageMenu, SWT.PUSH);
			addStageItem.setText("&Add New Stage");
			addStageItem.setAccelerator(SWT.ALT | 'J');
			addStageItem.addSelectionListener(new RefreshOptionListener(this));
		}
		{
			final ActionMenuItem addBeforeMenuItem = new ActionMenuItem(addStageMenu, SWT.PUSH);
			addBeforeMenuItem.setText("Add New Stage &Before Selected Stage");
			addBeforeMenuItem.setAccelerator(SWT.ALT | 'U');
			addBeforeMenuItem.addSelectionListener(new MoveUpListener(this));
			
			final ActionMenuItem addAfterMenuItem = new ActionMenuItem(addStageMenu, SWT.PUSH);
			addAfterMenuItem.setText("Add New Stage A&fter Selected Stage");
			addAfterMenuItem.setAccelerator(SWT.ALT | 'N');
			addAfterMenuItem.addSelectionListener(new MoveDownListener(this));
			
			addStageItem = new ToolItem(toolBar, SWT.DROP_DOWN);
			addStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/add_gt.png"));
			addStageItem.setToolTipText("Add a new stage to the pipeline");
			addStageItem.addSelectionListener(new ToolBarRefreshListener(this, toolBar,addStageMenu));
			addStageMenu.addMenuListener(new MenuEnablerListener(this, addBeforeMenuItem, addAfterMenuItem));
		}
		
		TabFolderUtils.addSeparator(toolBar, 16);

		duplicateStageItem = new ToolItem(toolBar, SWT.PUSH);
		duplicateStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/duplicate_stage.png"));
		duplicateStageItem.setToolTipText("Duplicate the selected stage");
		duplicateStageItem.addSelectionListener(new StageOpenListener(this));
		TabFolderUtils.addSeparator(toolBar, 16);
		
		moveUpItem = new ToolItem(toolBar, SWT.PUSH);
		moveUpItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_up.png"));
		moveUpItem.setToolTipText("Move the selected stage up to earlier in the pipeline");
		moveUpItem.addSelectionListener(new TabSwitchListener(this));
		
		moveDownItem = new ToolItem(toolBar, SWT.PUSH);
		moveDownItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/arrow_down.png"));
		moveDownItem.setToolTipText("Move the selected stage down to later in the pipeline");
		moveDownItem.addSelectionListener(new ShowQueryListener(this));
		
		TabFolderUtils.addSeparator(toolBar, 16);
		
		deleteStageItem = new ToolItem(toolBar, SWT.PUSH);
		deleteStageItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/delete_gt.png"));
		deleteStageItem.setToolTipText("Delete the selected stage from the pipeline");
		deleteStageItem.addSelectionListener(new ShowQueryInNewTabListener(this));
		
		TabFolderUtils.addSeparator(toolBar, 16);
		
		new Label(content, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).create());
		
		ToolBar helpBar = new ToolBar(content, SWT.FLAT | SWT.RIGHT | SWT.HORIZONTAL);
		helpBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(0, yMargin).create());
		if(Platform.isMac())
			helpBar.setForeground(getParent().getForeground());
		
		// Create the right-side help button menu
		final Menu helpMenu = new Menu(this.getShell(), SWT.POP_UP);
		this.addDisposeListener((e) -> helpMenu.dispose());

		{
			MenuItem opRefItem = new MenuItem(helpMenu, SWT.PUSH);
			opRefItem.setText("&Operator Quick Reference");
			opRefItem.addSelectionListener(new QuickReferenceListener(this));
		}
		
		{
			MenuItem tutItem = new MenuItem(helpMenu, SWT.PUSH);
			tutItem.setText("&Aggregation Tutorial");
			tutItem.addSelectionListener(new AggregationTutorialListener(this));
		}
		
		ToolItem helpItem = new ToolItem(helpBar, SWT.DROP_DOWN);
		helpItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/question.png"));
		helpItem.setToolTipText("Show Aggregation Help");
		helpItem.addSelectionListener(new DropDownMenuListener(this, helpItem, helpBar, helpMenu));
	}
	
	/**
	 * True only for tab items made by createStageTab when font data was available, which
	 * updateStageButtons uses to detect a stage tab.
	 */
	boolean hasStageFont(CTabItem ti)
	{
		return stageFonts.containsKey(ti);
	}
	
	boolean isPipelineTab(CTabItem ti)
	{
		return this.pipelineTab == ti;
	}
	
	/**
	 * Display the script dialog using the specified script
	 * @param scriptText
	 */
	final void showScriptDialog(String scriptText)
	{
		// A null script is shown as empty text.
		scriptText = StringUtils3.toStringOrEmpty(scriptText);
		QueryPreviewDialog.show(getShell(), new QueryHistoryDialog(this, this, scriptText));
	}
	
	/**
	 * Create a history button and assign the history menu as 
	 * its drop-down menu
	 * @param toolBar
	 */
	private void createHistoryButton(final ToolBar toolBar)
	{
		// The history is a shared singleton held in a static field, reassigned each time a header
		// is built.
		queryHistory = AggregationHistory.getInstance();
		
		final Menu historyMenu = new Menu(this.getShell(), SWT.POP_UP);
		this.addDisposeListener((e) -> historyMenu.dispose());
		

		MenuItem menuItem = new MenuItem(historyMenu, SWT.NONE);
		menuItem.setText("Search Query History...");
		menuItem.addSelectionListener(new NewQueryListener(this));
	
		menuItem = new MenuItem(historyMenu, SWT.NONE);
		menuItem.setText("Clear Query History");
		menuItem.addSelectionListener(new ClearHistoryListener(this));
		
		// Show the history menu when selected
		final ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
		item.setImage(ImageLoader.getImage("/t3/utils/fc/docsview/16x16/history.png"));
		item.setToolTipText("Search query history");
		item.addSelectionListener(new DropdownSelectionListener(this, item, toolBar, historyMenu));
	}
	
	private void updateViewButtonLabel() {
		// Does nothing when viewItem was never created (aggregation editors) or has been disposed.
		if(TabFolderUtils.isNullOrDisposed(viewItem))
			return;
		
		viewItem.setText("Update View");
		viewItem.setToolTipText("Updates the read-only view to use the current aggregate query");
	}

	/**
	 * Move the specified stage down one level in the stage list
	 * 
	 * @param srcStageEntry
	 */
	void moveStageDown(StageEntry srcStageEntry, boolean select)
	{
		// if already at bottom can't move down
		if (srcStageEntry.stageNum < stageEntries.size())
			moveStage(srcStageEntry.stageNum - 1, srcStageEntry.stageNum, select);
	}

	/**
	 * Moves up only from stage 2 onward: stage 3 has list index 2, so moveStage(2, 0) inserts it
	 * at index 1 as the new stage 2.
	 */
	void moveStageUp(StageEntry srcStageEntry, boolean select)
	{
		// if already at top can't move up
		if (srcStageEntry.stageNum > 1)
			moveStage(srcStageEntry.stageNum - 1, srcStageEntry.stageNum - 3, select);
	}
	
	/**
	 * Moves the entry at srcIndex so it follows the entry at targetIndex, both indexes taken
	 * before removal. moveStageDown passes (i, i+1), landing at i+1, and moveStageUp passes (i,
	 * i-2), landing at i-1. Example with four stages, stage 2 down: src 1, target 2, indexDelta
	 * -1, firstChanged 1, insertIdx 2.
	 */
	void moveStage(int srcIndex, int targetIndex, boolean select)
	{
		// Redraw is suspended for the whole rebuild and the finally block restores it even on an
		// early return.
		tabFolder.setRedraw(false);
		try {
			// Early returns skip the notifyStateChanged and setModified calls that follow the
			// finally block.
			if (srcIndex == targetIndex)
				return;
	
			if (srcIndex >= this.stageEntries.size()) {
				Logger.error("Trying to move non-existing stage entry");
				return;
			}
	
			// When moving forward, removing the source first shifts later entries left by one, so
			// the insert position is corrected by -1.
			final int indexDelta = (targetIndex > srcIndex) ? -1 : 0;
	
			// Lowest list index whose position changes; renumbering and result resets start here.
			final int firstChanged = Math.min(srcIndex, targetIndex + 1);
			
			// Remove the old stage entry and tab
			StageEntry entry = stageEntries.remove(srcIndex);
			AggregationStageTab tab = stageTabs.remove(srcIndex);
			
			// Dispose of the old tab
			CTabItem item = tabFolder.getItem(srcIndex + 1);
			item.setControl(null);
			item.dispose();
			
			// Insert a new tab
			final int insertIdx = targetIndex + 1 + indexDelta;
			stageEntries.add(insertIdx, entry);
			stageTabs.add(insertIdx, tab);
			
			// The new item is labelled with the entry's old stage number; the loop below corrects
			// it.
			CTabItem tabItem = createStageTab(insertIdx, entry);
			tabItem.setControl(tab);
			
			// Correct all stage numbers
			for(int i = firstChanged; i < stageEntries.size(); i++) {
				// Rewrites stageNum and tab text for every entry from firstChanged to the end of
				// the list.
				this.stageEntries.get(i).stageNum = i+1;
				this.tabFolder.getItem(1+i).setText("Stage "+this.stageEntries.get(i).stageNum);
			}
	
			if(select)
				showStage(insertIdx);
	
			// Results from firstChanged onward no longer match the reordered pipeline.
			resetStageStates(firstChanged, true);
			
			refreshStageList();
			updateStageButtons();
		}
		finally
		{
			tabFolder.setRedraw(true);
		}
		// Update state and set into modified state
		notifyStateChanged();
		setModified(true);
	}
	
	private void setPendingQuery(AggregateQuery pendingQuery) {
		this.pendingQuery = pendingQuery;
	}

	void executePipeline()
	{
		UsageTracker.INSTANCE.logExecutedEntirePipelineInAggregationScreen(stageEntries.size(), false, AppSettings.getInstance().getEdition().toString(), this.viewEditor || this.creatingView);
		
		// Full pipeline output goes to the Pipeline tab's output panel, so that tab is selected.
		tabFolder.setSelection(0);

		// Only execute to the last enabled stage
		int lastEnabledStage = stageEntries.size();
		while(--lastEnabledStage >= 0 && !stageEntries.get(lastEnabledStage).isEnabled());
		if(lastEnabledStage < 0)
		{
			// With no enabled stages, a zero-stage query is run, which executeQuery sends as a
			// single empty $match, passing the collection's documents through.
			runFullPipeline();
			return;
		}

		// All stages are passed, but buildAggregateQuery skips the disabled ones.
		final AggregateQuery query = buildAggregateQuery(stageEntries.size(), false, false);
		// A null query means a specification failed to parse; that error dialog is already
		// scheduled and nothing runs or enters history.
		if(query == null)
			return;
		setPendingQuery(query);
		
		// FullPipeline routes the output to the pipeline panel whatever stage entry is passed.
		executeQuery(query, stageEntries.get(lastEnabledStage), PipelineType.FullPipeline);

		// Record the query in the history
		queryHistory.addItem(new AggregationHistoryEntry(buildScript(), Instant.now()));
	}
	
	/**
	 * Shows the explain plan of the full pipeline
	 */
	final void explainQuery()
	{	
		final AggregateQuery query = buildAggregateQuery(stageEntries.size(), false, false);
		if(query == null)
			return;
		// Uses query-planner verbosity, so the pipeline is planned but not executed.
		this.explainComposite.explain(query, ExplainVerbosity.QUERY_PLANNER);
		this.explainPending = true;
	}
	
	/**
	 * Run the full pipeline
	 */
	void runFullPipeline() {
		// Count 0 yields a query with options and no stages.
		final AggregateQuery query = buildAggregateQuery(0, false, false);
		if(query == null)
			return;
		
		executeQuery(query, null, PipelineType.FullPipeline);
	}
	
	/**
	 * Run the output stage at stageIdx
	 * @param stageIdx
	 */
	void runOutputStage(int stageIdx) {
		// Includes the stage itself even when disabled, while earlier disabled stages are skipped;
		// for stageIdx 2 stages 1 and 2 run only if enabled and stage 3 always runs, producing
		// stage 3's output.
		final AggregateQuery query = buildAggregateQuery(stageIdx + 1, true, false);
		if(query == null)
			return;
		executeQuery(query, stageEntries.get(stageIdx), PipelineType.Output);
	}

	/**
	 * Runs the input test for stage at stageIdx
	 * @param stageIdx
	 */
	void runInputStage(int stageIdx) {
		// Runs the stages before stageIdx only, so the result is the documents entering that
		// stage.
		final AggregateQuery query = buildAggregateQuery(stageIdx, false, false);
		if(query == null)
			return;
		executeQuery(query, stageEntries.get(stageIdx), PipelineType.Input);
	}
	
	/**
	 * Creates a panel that shows the explain query results
	 * @param parent
	 * @return
	 */
	private Composite createExplainComposite(Composite parent)
	{
		explainComposite = new ExplainView(parent);
		return explainComposite;
	}
	
	/**
	 * Creates the container holding the query code editor
	 * @param parent
	 * @return
	 */
	private LegacyComposite createQueryCodeComposite(Composite parent)
	{
		final LegacyComposite composite = new LegacyComposite(parent);
		
		final QueryCodeEditor editor = new QueryCodeEditor(composite, SWT.NONE);
		editor.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		editor.setLayoutData(GridDataBuilder.swtDefaults().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).create());		
		editor.setEditorLayoutData(GridDataBuilder.swtDefaults().align(GridData.FILL, GridData.FILL).span(1, 1).grab(true, true).create());
		editor.setLayoutData(GridDataBuilder.fillDefaults().grab(true,true).create());
		
		composite.setControl(editor);
		
		editor.initEditor();
		return composite;
	}
	
	/**
	 * Clear all progress icons and reset to default state
	 * @param srcStageIdx
	 * @param totalRestart
	 */
	void resetStageStates(int srcStageIdx, boolean totalRestart) {
		// Rebuilds the pending query with errors suppressed and keeps the previous one if parsing
		// fails, then clears progress indicators. For srcStageIdx 1 without totalRestart, stage 2
		// loses only its output state while stage 3 onward loses input and output state.
		final AggregateQuery query = buildAggregateQuery(stageEntries.size(), false, true);
		if(query!=null)
			setPendingQuery(query); // can be null in case of errors
		
		pipelineView.showProgress(PipelineType.FullPipeline, false);
			
		// An index at or past the stage count clears only the pipeline indicator.
		if(srcStageIdx < stageTabs.size()) {
			stageTabs.get(srcStageIdx).showProgress(PipelineType.Output, false);
			if(totalRestart)
				stageTabs.get(srcStageIdx).showProgress(PipelineType.Input, false);
			// Update all subsequent pipeline stages.
			for(int i = srcStageIdx+1; i < stageTabs.size(); i++) {
				stageTabs.get(i).showProgress(PipelineType.Input, false);
				stageTabs.get(i).showProgress(PipelineType.Output, false);
			}
		}
	}
	
	/**
	 * Query code has changed due to a change in pipeline
	 */
	final void refreshResults() {
		// The code editor is given the pending query, which may lag behind the stages when their
		// specifications do not parse.
		QueryCodeEditor codeEditor = (QueryCodeEditor) queryCodeComposite.getControl();
		codeEditor.setQuery(this.pendingQuery, true);

		codeEditor.refreshCode();
		
		// Show the results tab overlay message if visible
		queryCodeComposite.getEditor().showMessage(OverlayMessage.RESULTS_OUT_OF_DATE);
		this.resultsOutdated = true;
	}
	
	/**
	 * Execute a query and propagate progress and results to the output of the given stage
	 * @param query
	 * @param stageEntry
	 * @param pipelineType
	 */
	private void executeQuery(AggregateQuery query, StageEntry stageEntry, PipelineType pipelineType) {
	
		try {
			Display display = getDisplay();
			// Ids start at 0 because the counter starts at -1; the id pairs this run with its
			// pendingExecutions entry.
			final int executionId = ++executionCounter;
			pendingExecutions.put(executionId, true); // flag as event pending
	
			// Full pipeline output goes to the pipeline panel and other runs to the stage's own
			// tab; if no tab is found, nothing runs.
			PipelineOutputListener outputListener = (pipelineType == PipelineType.FullPipeline) ? pipelineView : findStageTab(stageEntry);
			if(outputListener == null)
				return;
			
			// Only full-pipeline runs disable the execute button; the completion, failure and
			// cleared-output paths re-enable it.
			if(pipelineType == PipelineType.FullPipeline)
				disableExecuteButton();
			
			// Show that pipeline is in still progress
			outputListener.showProgress(pipelineType, true);
	
			// When this callback runs, the execution is marked false so a cursor arriving later is
			// closed instead of shown, the output is cleared and the execute button re-enabled; it
			// does nothing once the shell is no longer usable.
			outputListener.clearOutputThen(pipelineType, () -> 
			{
				if(!TabFolderUtils.isUsable(getShell()))
					return;
				
				pendingExecutions.put(executionId, false); // flag as not pending (stream not completed)
				outputListener.clearOutput(pipelineType);
				
				if(pipelineType == PipelineType.FullPipeline)
					enableExecuteButton();
			});
			
			// Worker body: opens the cursor off the UI thread and posts either the result or the
			// error back through asyncExec.
			final Runnable r = () -> {
				try {
					// A composite disposed before the worker starts drops its entry and skips the
					// query.
					if(isDisposed()) {
						pendingExecutions.remove(executionId);
						return;
					}
					
					// Execute the query
					final DBCollection collection = getConnection().getDB(database).getCollection(this.collectionName);
					Instant executionStartTime = Instant.now();
					// An empty pipeline is run as a single empty $match stage
					List<DBObject> pipeline = new LinkedList<DBObject>(query.getPipeline());
					if(pipeline.isEmpty())
						pipeline.add(new BasicDBObject("$match", new BasicDBObject()));
					
					// Execute an aggregate
					final Cursor c = collection.aggregate(pipeline, query.getOptions());
					
					// The optional delay from 3t.aggExecDelay is counted in the reported duration.
					if(executionDelayMs > 0)
						Thread.sleep(executionDelayMs);
					
					// Record the duration of this iteration
					final Duration executionDuration = Duration.between(executionStartTime, Instant.now());
					
					display.asyncExec(() -> 
					{		
						// Removing the entry reads the final pending flag; the cursor is closed
						// when the composite is gone, the output was cleared (false) or the id is
						// unknown (null).
						final Boolean isPending = pendingExecutions.remove(executionId);
						if(isDisposed() || isPending == null || !isPending)
							c.close();
						 		
						if(isDisposed()) // leave pendingExecutions state as is
							return;
							
						// Only a still-pending run hands the open cursor to the output listener,
						// which then reads it.
						if(isPending != null && isPending) {
							outputListener.showResults(getConnection(), c, executionDuration, query, pipelineType);
							if(pipelineType == PipelineType.FullPipeline)
								enableExecuteButton();
						}
					});
				} catch(final Exception x) 
				{
					// On failure the error dialog and output clearing happen only if the run was
					// still wanted, so a cleared run fails silently.
					display.asyncExec(() -> {		
						final Boolean stillPending = pendingExecutions.remove(executionId);
						if(isDisposed()) // leave pendingExecutions state as is
							return;
						
						if(stillPending!=null && stillPending)
						{
							DialogUtils.showError(getShell(), "Unable to execute aggregate", "The following error occurred while attempting to execute the aggregate query", x);
							outputListener.clearOutput(pipelineType);
							if(pipelineType == PipelineType.FullPipeline)
								enableExecuteButton();
						}
					});
				}
			}; // Runnable
			// Each run gets its own thread, so runs may overlap; each is matched to its own output
			// by its id.
			new NamedThread(r, "AggregationComposite::showResults").start();
		}
		catch(Throwable t)
		{
			// Catches failures while setting up the run on the calling thread, before any worker
			// starts.
			Logger.warn(t);
			DialogUtils.showError(getShell(), "Unable to execute query", "Unable to execute query", t);
		}
	}
	
	/**
	 * Find the stage tab associated with stageEntry
	 * @param stageEntry
	 */
	AggregationStageTab findStageTab(StageEntry stageEntry) {
		// Matches by identity, so only the exact entry object held by a tab is found.
		if(stageEntry == null)
			return null;
		for(AggregationStageTab tab : this.stageTabs) {
			if(tab.stageEntry == stageEntry)
				return tab;
		}
		return null;
	}

	/**
	 * Loads the aggregation query from a parsed script
	 * @param aggRequest
	 */
	private void loadFromScript(final AggregationRequest aggRequest) {
		// Local default for when the script gives no allowDiskUse option; the field is assigned
		// from it near the end.
		boolean allowDiskUse = false; // default as per mongodb documentation
		
		final Map<String,Object> options = aggRequest.getOptions();
		if(options.containsKey("cursor"))
		{
			Object cursorOpt = options.get("cursor");
			if(cursorOpt instanceof Map)
			{
				@SuppressWarnings("unchecked")
				final Map<String,Object> optionsMap = (Map<String,Object>)cursorOpt;
				if(optionsMap.containsKey("batchSize"))
				{
					// batchSize is not applied
				}
			}
		}
		if(options.containsKey("allowDiskUse"))
			allowDiskUse = Boolean.parseBoolean(StringUtils3.toStringOrEmpty(options.get("allowDiskUse")));
		
		// Collation is applied only when the collation panel exists (server 3.4 or later). The
		// parsed option map is turned into JSON with Gson and parsed into a BasicDBObject for the
		// panel; a script without collation clears the panel.
		collationOptions.ifPresent(panel -> {
			if(options.containsKey("collation"))
			{
				// Convert the deserialized collation map to a MongoDB document
				final Gson gson = new Gson();
				final String serializedCollation = gson.toJson(options.get("collation"));
				final BasicDBObject collationDoc = BasicDBObject.parse(serializedCollation);
				panel.setCollation(collationDoc);
			}
			else
			{
				panel.setCollation(null);
			}
		});
		
		// assign stages
		clearStages();
		
		for(StageEntry stage : aggRequest.getPipeline())
		{
			// Stage numbers come from list position and ignore any numbering in the script;
			// addStageTab then inserts each new tab at the end.
			stage.stageNum = stageEntries.size() + 1;
			stageEntries.add(stage);
			addStageTab(AggregationStageTab.create(this.tabFolder, this, stage));
		}
		resetStageStates(0, true);
		
		this.collectionName = aggRequest.getCollectionName();
		// Setting the text fires the modify listener, which marks the editor modified, may retitle
		// the tab and resets stage states again.
		this.collectionText.setText(this.collectionName);
		
		this.allowDiskUse = allowDiskUse;
		// Copies the loaded value onto the Options checkbox.
		updateAllowDiskUse();
		
		notifyStateChanged();
	}
	
	void saveView()
	{
		// A new view prompts for a name and never replaces; the confirmation is silent when this
		// is a view editor.
		if(this.creatingView) 
		{
			saveViewInternal(true, viewEditor, false);
		}
		else if(!viewEditor)
		{
			// display a warning that the original view will be updated
			final int RESULT_UPDATE = 0, RESULT_CREATE = 1;
			// Button index 0 is Update View and 1 is Create New View; Cancel or any other result
			// saves nothing.
			final int result = DialogUtils.open(getShell(), "Create View", "Update previous view '" + this.getViewName() + "' ?", MessageDialog.QUESTION, new String[] { "Update View","Create New View","Cancel" },0);
			if(result == RESULT_UPDATE) 
			{
				saveViewInternal(false, false, true);
			}
			else if(result == RESULT_CREATE)
			{
				saveViewInternal(true, false, false);
			}
		}
		else
		{
			// A view editor on an existing view replaces it under its current name without a
			// confirmation.
			saveViewInternal(false, true, true);
		}
	}

	/**
	 * Performs an actual view creation/update
	 * 
	 * @param createNewView prompt for the name of a new view
	 * @param silent don't show a confirmation once done
	 * @param replace drop the existing view first
	 */
	private void saveViewInternal(boolean createNewView, boolean silent, boolean replace)
	{
		// The view is defined on the collection named in the text box, trimmed of surrounding
		// spaces.
		final String collName = collectionText.getText().trim();
		
		// Prompt for new view name
		final String viewName;
		
		if(createNewView)
		{
			// Proposes the collection name plus "_view"; cancelling returns before anything is
			// registered or sent.
			InputDialog dlg = new InputDialog(appWindow.getShell(), "Create View", 
					"Enter view name:", collName + "_view", null);
	
			if (dlg.open() != Window.OK)
				return;
			
			viewName = dlg.getValue();
		}
		else 
		{
			viewName = getViewName();
		}
		
		final Display display = getDisplay();
		final Shell shell = getShell();

		// Registered before the query is built so the worker can later tell whether the failure
		// should still be reported.
		final int executionId = ++executionCounter;
		pendingExecutions.put(executionId, true); // flag as event pending
		
		// Errors are suppressed, so an unparseable stage ends the save here without a dialog;
		// disabled stages are left out of the view.
		final AggregateQuery query = buildAggregateQuery(stageEntries.size(), false, true);
		if(query == null)
			return;
		
		// One list serves both the create command and the view definition passed to the
		// application window.
		final BasicDBList pipeline = new BasicDBList();
		pipeline.addAll(query.getPipeline());
		
		final ViewDefinition viewDef = new ViewDefinition();
		viewDef.name = viewName;
		viewDef.viewOn = collName;
		viewDef.pipeline = pipeline;
		
		final Runnable saveViewRunnable = () -> {
			
			try {
				// Check current server versions
				if(!getConnection().isVersionAtLeast(3,4)) {
				}
				
				final DB db = getConnection().getDB(database);
				
				// When replacing, the old view is dropped first; a failed drop is only logged and
				// creation is still tried.
				if(replace)
				{
					// Remove prev. view
					try {
						db.getCollection(viewName).drop();
					}
					catch (Exception x) {
						Logger.error(x);
					}
				}
	
				// Create the view
				final DBObject viewDefBson = new BasicDBObject();
				// The create command carries the view name, source collection and pipeline, plus
				// collation only when the panel holds one.
				viewDefBson.put("create", viewName);
				viewDefBson.put("viewOn", collName);
				viewDefBson.put("pipeline", pipeline);
				
				// Optionally include the collation option
				collationOptions.ifPresent(panel -> {
					panel.getCollation().ifPresent(val -> viewDefBson.put("collation", val));
				});
				
				CommandResult result = db.command(viewDefBson);
				// A failed command is turned into an exception so it shares the catch block's
				// reporting path.
				if(!result.ok())
				{
					throw new Exception(result.getErrorMessage());
				}
			}
			catch(Exception x)
			{
				// The failure dialog is shown only while the id was still pending, and only if
				// display, composite and shell are all alive.
				final Boolean stillPending = pendingExecutions.remove(executionId);
				
				if(display.isDisposed())
					return;
				display.asyncExec(() -> 
				{
					if(this.isDisposed())
						return;
					if(shell.isDisposed())
						return;
						
					if(stillPending!=null && stillPending)
					{
						// The wording depends on viewEditor: "update" for view editors, "create"
						// otherwise.
						final String msg = "Could not "+(this.viewEditor ? "update" : "create")+" view:\n\n" + x.getMessage();
						DialogUtils.openInformation(shell, this.viewEditor ? "Update View" : "Create View", msg);
					}
				});

				return;
			}

			pendingExecutions.remove(executionId);

			if(display.isDisposed())
				return;
			
			// The application window is told about the new or updated view before the disposal
			// check, so it is notified even if this composite closed meanwhile.
			display.asyncExec(() -> {
				// must run on UI thread
				if(creatingView)
					appWindow.onViewCreated(FolderComposite.fromShell(shell), getConnection(), database, viewDef, silent);
				else
					appWindow.onViewUpdated(FolderComposite.fromShell(shell), getConnection(), database, viewDef, silent);
					
				if(isDisposed())
					return;
				
				// Name, button label and tab title are updated and creatingView cleared, so
				// further saves update this view.
				setViewName(viewName);
				
				if(viewEditor)
				{
					updateViewButtonLabel();
					CTabItem tabItem = TabFolderUtils.findTabItem(this);
					if(tabItem != null)
						tabItem.setText("View: " + viewName);
				}
				
				this.creatingView = false;
				
				// The message says "updated" when replacing and "created" otherwise.
				if(!silent)
				{
					DialogUtils.openInformation(this.getShell(), "View Creation", "View '"+ viewName +"' successfully "+(replace ? "updated" : "created")); 
				}
			});
		};
		
		// start update on secondary thread
		new NamedThread(saveViewRunnable,"AggregationComposite:executePipelineWorker").start();
	}
	
	/**
	 * Add a new stage to the end of the pipeline and display it
	 */
	public void addStage()
	{
		// Stage number size+1 maps to list index size, so the stage is appended.
		addStageAt(stageEntries.size() + 1);
	}
	
	/**
	 * Add a new stage to the pipeline at the specified level and display it
	 * @param stageNum
	 */
	public void addStageAt(int stageNum)
	{
		insertStage(stageNum, null);
	}

	private void insertStage(int stageNum, StageEntry srcStage)
	{
		// Constrain the stage within acceptable values
		final int stageIdx = Math.min(Math.max(StageEntry.getIndex(stageNum), 0), stageEntries.size());
		
		StageEntry newEntry = null;
		
		if(srcStage == null)
		{
			// No source given - Create a new add stage tab item
			final StageTemplate template = StageTemplate.createMatchStage();
			newEntry = StageEntry.create(stageIdx + 1, template.name, template.defaultValue, true, false);
		}
		else
			newEntry = StageEntry.create(stageIdx + 1, srcStage.getOperator(), srcStage.getSpecification(), srcStage.isEnabled(), srcStage.isFailedRestore());
		
		// Add the stage entry
		stageEntries.add(stageIdx, newEntry);
		
		// Create a new tab for stage info
		addStageTab(AggregationStageTab.create(this.tabFolder, this, newEntry));

		// Enter a modified state with a document that requires a file save
		setModified(true);
		
		// Show the added tab
		showStage(stageIdx);
		
		notifyStateChanged();
	}

	
	/**
	 * Adds the tab of a stage at the index of its stage entry
	 * @param tab
	 */
	private void addStageTab(AggregationStageTab tab) {
		// The tab's list index comes from its entry; createStageTab places the item at index+1,
		// after the pipeline tab.
		final int index = tab.stageEntry.getIndex();
		
		final CTabItem tabItem = createStageTab(index, tab.stageEntry);

		stageTabs.add(index, tab);
		tabItem.setControl(tab);
		
		// Relabel all stages
		final int n = stageEntries.size();
		// Entries behind the new one still carry their old numbers, so each is incremented.
		// Inserting at index 1 among three stages: old stage 2 becomes 3 and old stage 3 becomes
		// 4.
		for(int i = index + 1; i < n; i++)
		{
			final StageEntry e = stageEntries.get(i);
			e.stageNum++;
			tabFolder.getItem(i + 1).setText("Stage " + e.stageNum);
		}

		// Resets results from the stage after the new one.
		resetStageStates(index + 1, true);
		refreshStageList();
		updateStageButtons();
	}
	
	/**
	 * Insert a stage after the specified stage
	 * @param stage
	 */
	public void insertStageAfter(StageEntry stage)
	{
		// Inserts a copy right after the given stage.
		insertStage(stage.getStageNum() + 1, stage);
	}

	public void updateStageButtons()
	{
		final StageEntry stageEntry = this.getSelectedStage();
		CTabItem tabItem = tabFolder.getSelection();
		
		// When the selection is neither the pipeline tab nor a stage tab, every stage button is
		// disabled.
		if(!this.isPipelineTab(tabItem) && !this.hasStageFont(tabItem))
		{
			// nothing selected
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
			duplicateStageItem.setEnabled(false);
			deleteStageItem.setEnabled(false);
		}
		else
		{
			// Move up is disabled for stage 1 and move down for the last stage, whose number
			// equals the tab count.
			moveUpItem.setEnabled(stageEntry != null && stageEntry.stageNum != 1);
			moveDownItem.setEnabled(stageEntry != null && stageEntry.stageNum < stageTabs.size());
			duplicateStageItem.setEnabled(stageEntry != null);
			deleteStageItem.setEnabled(stageEntry != null);
		}
	}
	
	/**
	 * Create a stage tab
	 * @param stageIdx
	 * @return
	 */
	private CTabItem createStageTab(int stageIdx, StageEntry stage)
	{
		// Inserted at stageIdx+1 because tab 0 is the pipeline tab.
		final CTabItem resultTabItem = TabFolderUtils.createTabItem(tabFolder, SWT.NONE, stageIdx + 1);
		resultTabItem.setText("Stage " + stage.stageNum);
		resultTabItem.setShowClose(false);
		resultTabItem.setToolTipText("Edit stage details");
		
		// Add system fonts based on the label font
		final FontData[] fontData = resultTabItem.getFont().getFontData();
		// Fonts come from the first FontData of the item's font; without font data no fonts are
		// made, the item is not recorded in stageFonts, and its font never changes with the
		// enabled state.
		if(fontData.length > 0)
		{
			Font normalFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.BOLD);
			Font italicFont = new Font(Display.getDefault(), fontData[0].getName(), fontData[0].getHeight(), SWT.ITALIC);
			stageFonts.put(resultTabItem, new Pair<Font, Font>(normalFont, italicFont));
			resultTabItem.setFont(stage.isEnabled() ? normalFont : italicFont);
			// Disposing the item releases both fonts and forgets the item.
			resultTabItem.addDisposeListener((e) -> {
				normalFont.dispose();
				italicFont.dispose();
				stageFonts.remove(resultTabItem);
			});
		}
		
		return resultTabItem;
	}

	void setStageEnabled(StageEntry srcStage, boolean isEnabled) {
		// Only a real change is applied, so setting the current value is a no-op and does not mark
		// the editor modified.
		if(srcStage.isEnabled() != isEnabled) {
			srcStage.setEnabled(isEnabled);
			
			setModified(true);
			// Results from the stage after this one onward are reset.
			resetStageStates(srcStage.getIndex() + 1, true);
			
			// Apply bold or italic font based on isEnabled
			final CTabItem tabItem = tabFolder.getItem(srcStage.getIndex() + 1);
			
			// Bold marks an enabled stage and italic a disabled one.
			final Pair<Font,Font> stageFont = stageFonts.get(tabItem);
			// If the stage fonts are not available, no font change is applied
			if(stageFont != null)
				tabItem.setFont(isEnabled ? stageFont.getFirst() : stageFont.getSecond());
			
			refreshStageList();
			notifyStateChanged();
		}
	}
	
	/**
	 * Remove the specified stage from the pipeline
	 * @param stageEntry
	 * @param selectText whether to show a remaining stage afterwards
	 */
	public void removeStage(StageEntry stageEntry, boolean selectText) {
		// Remove the stage entry from the collection
		stageEntries.remove(stageEntry.getIndex());
		
		// Remove the stage tab
		final AggregationStageTab removedTab = stageTabs.remove(stageEntry.getIndex());
		// The entry's tab item is at index stageNum; the removed entry keeps its numbers, so
		// getIndex() still gives its old position throughout this method.
		CTabItem tabItem = tabFolder.getItem(stageEntry.stageNum);
		tabItem.dispose();
		removedTab.dispose();
		
		// Renumber subsequent stages
		final int n = stageEntries.size();
		// Entries from the old index onward moved up one place, so each number is decremented.
		for(int i = stageEntry.getIndex(); i < n; i++) {
			final StageEntry entry = stageEntries.get(i);
			entry.stageNum--;
			tabFolder.getItem(i+1).setText("Stage " + entry.stageNum);
		}
		
		if(selectText && !stageEntries.isEmpty()) {
			// The stage that took the removed one's place is shown, or the last stage when the
			// removed one was last.
			showStage(stageEntry.getIndex() < stageEntries.size() ? stageEntry.getIndex() : stageEntries.size() - 1);
		}

		setModified(true);
		resetStageStates(stageEntry.getIndex(), true);
		refreshStageList();
		updateStageButtons();
		notifyStateChanged();
	}
	
	/**
	 * Clear all stages
	 */
	private void clearStages() {
		final int n = stageTabs.size();
		for(int i = 0; i < n; i++) {
			// Each disposal shifts the next stage tab into index 1, so item 1 is disposed once per
			// stage, counted before the loop.
			final CTabItem item = tabFolder.getItem(1);
			item.dispose();
		}
		stageEntries.clear();
		// Stage tab controls are disposed separately from their tab items.
		stageTabs.forEach(AggregationStageTab::dispose);
		stageTabs.clear();
		resetStageStates(0, true);
		
		// Empty the stage view
		refreshStageList();
		updateStageButtons();

		// Clear the query code
		refreshResults();

		// Clear the query execution plan
		explainQuery();
		
		notifyStateChanged();
	}
	
	public void updateAllowDiskUse()
	{
		allowDiskUseButton.setSelection(allowDiskUse);
	}
	
	/**
	 * Writes the pipeline as shell script: disabled stages go into a separate array variable ahead
	 * of the call, enabled stages form the aggregate pipeline, and an options document follows
	 * only when allowDiskUse or a collation is set. With no stages and no options the result is
	 * db.getCollection("c").aggregate( followed by the attribution comment and );.
	 */
	public String buildScript() {
		final StringBuilder result = new StringBuilder();
		
		// Add the stage entries
		final List<StageEntry> disabledStages = stageEntries.stream().filter(x -> !x.isEnabled()).collect(Collectors.toList());
		if(!disabledStages.isEmpty()) {
			// Disabled stages keep their stage number and specification in that variable, outside
			// the aggregate call.
			result.append("// Stages that have been excluded from the aggregation pipeline query\n__3tsoftwarelabs_disabled_aggregation_stages = [");
			disabledStages.forEach(x -> {
				// Include file formatting details
				result.append("\n\n")
					  .append("\t{\n")
				      .append("\t\t// Stage ").append(x.stageNum).append(" - excluded").append("\n")
					  .append("\t\t").append("stage").append(": ").append(x.stageNum).append(",  ").append("source").append(": {\n").append("\t\t\t");
				result.append(x.getOperator()).append(": ");
				appendStageOperators(result, x);
				result.append("\t\t}\n\t},");
			});
			result.append("\n]\n\n");
		}
		
		final List<StageEntry> enabledStages = stageEntries.stream().filter(x -> x.isEnabled()).collect(Collectors.toList());
		final boolean noEnabledStages = enabledStages.isEmpty();
		// The pipeline comment and opening bracket appear only when at least one stage is enabled.
		result.append(collectionReference(collectionName)).append(".aggregate(\n\n").append(noEnabledStages ? "" : "\t// Pipeline\n\t[");
		enabledStages.forEach(x -> {
			// Include file formatting details
			result.append("\n\t\t// Stage ").append(x.stageNum).append("\n");
			result.append("\t\t{\n")
			      .append("\t\t\t").append(x.getOperator()).append(": ");
			appendStageOperators(result, x);
			result.append("\t\t},\n");
		});
		
		// Add aggregation options
		final String studio3TAttribution = "// Created with Studio 3T, the IDE for MongoDB - " + Links.STUDIO_3T_OVERVIEW;
		// Mapping getCollation to null gives an empty Optional, so this branch runs only when disk
		// use is off and no collation is set.
		if(!allowDiskUse && !this.collationOptions.map(cp -> cp.getCollation().orElseGet(() -> null)).isPresent())
		{
			if(!enabledStages.isEmpty())
				result.append("\n\t");
			result.append(noEnabledStages ? "\t" : "]\n\n\t").append(studio3TAttribution);
		}
		else
		{
			result.append("\t");
			// With no enabled stages an empty [ ] array is written so the options document stays
			// the second argument.
			if(enabledStages.isEmpty())
				result.append("[ ");
			result.append("],\n\n\t// Options\n")
				   .append("\t{\n");
			
			final List<String> codeLines = new ArrayList<String>();
			
			if(allowDiskUse)
				codeLines.add("\t\t" + "allowDiskUse: true");
				
			this.collationOptions.ifPresent(cp -> {
				cp.getCollation().ifPresent(collationDoc -> {
					// The collation document is converted to a Collation and each non-null field
					// becomes one line.
					final Collation collation = CollationPanel.toCollation(collationDoc);
					
					StringBuilder collationOptions = new StringBuilder();
					Optional.ofNullable(collation.getLocale()).ifPresent(x -> collationOptions.append("\n\t\t\tlocale: \"" + x + "\","));
					Optional.ofNullable(collation.getStrength()).ifPresent(x -> collationOptions.append("\n\t\t\tstrength: " + x.getIntRepresentation() + ","));
					Optional.ofNullable(collation.getCaseLevel()).ifPresent(x -> collationOptions.append("\n\t\t\tcaseLevel: " + x + ","));
					Optional.ofNullable(collation.getCaseFirst()).ifPresent(x -> collationOptions.append("\n\t\t\tcaseFirst: \"" + x.getValue() + "\","));
					Optional.ofNullable(collation.getNumericOrdering()).ifPresent(x -> collationOptions.append("\n\t\t\tnumericOrdering: " + x + ","));
					Optional.ofNullable(collation.getAlternate()).ifPresent(x -> collationOptions.append("\n\t\t\talternate: \"" + x.getValue() + "\","));
					Optional.ofNullable(collation.getMaxVariable()).ifPresent(x -> collationOptions.append("\n\t\t\tmaxVariable: \"" + x.getValue() + "\","));
					Optional.ofNullable(collation.getBackwards()).ifPresent(x -> collationOptions.append("\n\t\t\tbackwards: " + x + ","));
					Optional.ofNullable(collation.getNormalization()).ifPresent(x -> collationOptions.append("\n\t\t\tnormalization: " + x + ","));
					codeLines.add("\t\tcollation: {"
							+ "\n\t\t\t" + collationOptions
							+ "\n\t\t}");
				});
			});
			
			// Append the options joining multiple with a ", " and a newline
			result.append(Joiner.on(",\n\n").join(codeLines));
			result.append("\n\t}\n\n\t")
				   .append(studio3TAttribution);
		}

		// End the aggregate call and statement
		result.append("\n\n);\n");
		
		// Return the result
		return result.toString();
	}
	
	/**
	 * Copies the script of the current aggregate query to the clipboard.
	 */
	void copyAggregateQuery()
	{
		ClipboardUtil.copyText(buildScript());
	}

	/**
	 * Replaces the pipeline with the aggregate query script on the clipboard.
	 */
	void pasteAggregateQuery()
	{
		final String script = ClipboardUtil.getText();
		try {
			// The editor is marked modified only when the load succeeded; loadScript returns false
			// for a disposed composite.
			if(loadScript(null, script))
				setModified(true);
		}
		catch(Exception x)
		{
			// The clipboard text travels with the error so the script error dialog can show it.
			showScriptError("Failed to paste the aggregate query", new ScriptSourceException(x.getMessage(), x, script));
		}
	}

	/**
	 * The first of a Clear / Run button pair: clears the progress and results of every stage.
	 */
	void performFirstAction()
	{
		resetStageStates(0, true);
	}

	/**
	 * The second of a Clear / Run button pair: runs the pipeline.
	 */
	void performSecondAction()
	{
		executePipeline();
	}
	
	/**
	 * properly indent multi-line stage entries before writing to output
	 * @param builder
	 * @param enabledStage
	 */
	private void appendStageOperators(final StringBuilder builder, StageEntry enabledStage)
	{
		// Joins the specification lines, each ending in a newline, with three tabs, leaving the
		// first line unindented because it follows "op: " on the same line. Lines "{", "a: 1", "}"
		// become "{\n\t\t\ta: 1\n\t\t\t}\n".
		final String[] indent = { "", "\t\t\t" }; 
		final String operatorSpec = indent[0] + String.join(indent[1],
				enabledStage.getLines()
				.stream().map((t) -> t.line + "\n")
				.collect(Collectors.toList()));
		
		builder.append(operatorSpec);
	}
	
	private static String collectionReference(String collectionName) {
		// The name is escaped with StringUtils2.escape before being placed inside double quotes.
		return "db.getCollection(\"" + StringUtils2.escape(collectionName) + "\")";
	}
	

	private void enableExecuteButton()
	{
		executeItem.setEnabled(true);
	}
	
	private void disableExecuteButton()
	{
		executeItem.setEnabled(false);
	}

	/**
	 * buildAggregateQuery - rebuild for count stages.
	 * @param count
	 * @param includeLast include the last stage even if it is disabled
	 * @param ignoreErrors don't report specification errors
	 * @return the query, or null if a specification could not be parsed
	 */
	private AggregateQuery buildAggregateQuery(final int count, final boolean includeLast, final boolean ignoreErrors) {
		// Builds a query from the first count stages with the current options. Disabled stages are
		// skipped except, with includeLast, the stage at count-1. Parsing stops at the first bad
		// specification, which returns null and, unless ignoreErrors, schedules an error dialog.
		AggregateQuery aggQuery = AggregateQuery.create(getDatabase(), getLabel());
		aggQuery.setTitle("Aggregation Pipeline");
		aggQuery.setConnection(getConnection());
		
		// Add the options
		final AggregationOptions option = buildAggregationOptions(); 
		aggQuery.setOptions(option);
		
		JsonDocumentParser parser = new JsonDocumentParser();
		// Add the stage specifications
		for(int i = 0; i < count; i++) {
			final StageEntry e = stageEntries.get(i);
			
			// For count 3 with includeLast, a disabled stage at index 2 is kept while disabled
			// stages at 0 and 1 are skipped.
			if(!e.isEnabled() && (!includeLast || i < count-1))
				continue;
			
			try { 
				// Parse the specification wrapped in a named field
				final DBObject bson = parser.parse("{spec:\n" + e.getSpecification() + "\n}");
				aggQuery.addStage(e.getOperator(), bson.get("spec"));
			}
			catch(JsonParseException x) {
				
				if(!ignoreErrors)
					getDisplay().asyncExec(() -> {
						int resCode = DialogUtils.open(getShell(), "Stage "+e.stageNum+" specification contains errors", 
							      "The specification of Stage "+e.stageNum+" contains invalid JSON:\n" + x.getMessage() + 
							      							" at line "+(x.getLine()-1)+", col "+x.getColumn(), MessageDialog.ERROR, new String[] {"Go To &Error", "&Cancel"}, 0);
						if(resCode == 0)
							showStageError(e.stageNum, x.getLine()-1, x.getColumn());
					});
				return null;
			}
		}
		
		return aggQuery;
	}
	
	/**
	 * updates the stage list based on changes in the stage set
	 */
	private void refreshStageList()
	{
		// An empty pipeline swaps the tree for the empty-state panel.
		this.stageListPanel.treeViewer.setInput(this.stageEntries.toArray());
		if(this.stageEntries.size() == 0)
			this.stageListPanel.showEmptyPanel();
		else
			this.stageListPanel.showTreePanel();
		
	}
	
	private AggregationOptions buildAggregationOptions()
	{
		AggregationOptions.Builder builder = AggregationOptions.builder();
		// Results are always requested as a cursor, which executeQuery hands to the output
		// listener.
		builder.outputMode(OutputMode.CURSOR);
		
		this.collationOptions.ifPresent(panel -> panel.getCollation().ifPresent(obj -> {
			builder.collation(CollationPanel.toCollation(obj));
		}));
		
		builder.allowDiskUse(allowDiskUse);
		
		return builder.build();
	}

	/**
	 * Show and navigate the user to the stage with <stageNum> and the offending position defined by line and column
	 * @param stageNum
	 * @param line
	 * @param column
	 */
	public void showStageError(int stageNum, int line, int column) {
		final int index = StageEntry.getIndex(stageNum);
		// A stage number past the existing tabs is ignored.
		if(index < stageTabs.size()) {
			showStage(index);
			stageTabs.get(index).setCaretAt(line, column);
		}
	}

	/**
	 * Create the Query Code tab item
	 * @param tabFolder
	 * @return
	 */
	private CTabItem createQueryCodeTab(CTabFolder tabFolder)
	{
		final CTabItem tabItem = TabFolderUtils.createTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Query Code");
		tabItem.setShowClose(false);
		tabItem.setToolTipText("The equivalent query code in the selected language.");

		// The editor composite is built before the tab item gets its control.
		queryCodeComposite = createQueryCodeComposite(tabFolder);
		tabItem.setControl(queryCodeComposite);
		
		// Attach to selection event
		tabItem.getParent().addSelectionListener(new TabSelectionListener(this, tabItem));
				
		return tabItem;
	}
		
	/**
	 * Create the pipeline tab
	 * @param tabFolder
	 * @return
	 */
	private CTabItem createPipelineTab(CTabFolder tabFolder)
	{
		pipelineTab = TabFolderUtils.createTabItem(tabFolder, SWT.NONE);
		pipelineTab.setText(PIPELINE_TAB_TITLE);
		pipelineTab.setShowClose(false);
		
		// Vertical split: stage flow panel on top, pipeline output below, defaulting to a 30/70
		// split that a restored state may overwrite.
		sashForm = new SashPane(tabFolder, SWT.VERTICAL);
		pipelineTab.setControl(sashForm);
		
		stageListPanel = new PipelineFlowPanel(sashForm, this);
		
		pipelineView = new PipelineOutputPanel(sashForm, this);
		// Output panel resizes report a state change, so captureState can pick up the new split
		// weights.
		pipelineView.addListener(SWT.Resize, (e) -> notifyStateChanged());
		
		sashForm.setWeights(new int[] { 30, 70 });

		tabFolder.addSelectionListener(new RefreshTabListener(this));
		return pipelineTab;
	}
	
	/**
	 * Select the specified stage and give it focus 
	 * @param stageIdx
	 */
	void showStage(int stageIdx)
	{
		// Switching a stage puts arrow-key navigation into the STAGES area and moves keyboard
		// focus to the stage's editor.
		focusArea = FocusArea.STAGES;
		
		// Switch to the tab
		tabFolder.setSelection(1 + stageIdx); // first tab is the pipeline tab
		
		// Set the focus on stage editor
		stageTabs.get(stageIdx).focusEditor();
		
		// Update the stage buttons
		this.updateStageButtons();
	}

	private CTabItem createExplainTab(CTabFolder tabFolder)
	{
		final CTabItem tabItem = TabFolderUtils.createTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Explain");
		tabItem.setShowClose(false);
		tabItem.setToolTipText("See query explanation");
		
		tabItem.setControl(createExplainComposite(tabFolder));
		
		// Attach to selection event
		tabItem.getParent().addSelectionListener(new TabActivatedListener(this, tabItem));
		
		return tabItem;
	}
	
	private CTabItem createOptionsTab(CTabFolder tabFolder)
	{
		CTabItem tabItem = TabFolderUtils.createTabItem(tabFolder, SWT.NONE);
		tabItem.setText("Options");
		tabItem.setShowClose(false);

		// Create the main content composite
		ScrolledComposite scrolledComp = new ScrolledComposite(tabFolder,SWT.V_SCROLL);
		scrolledComp.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).span(1,1).grab(true, true).create());
		Composite optionsPanel = new Composite(scrolledComp, SWT.NONE);
		optionsPanel.setLayout(LayoutBuilder.fillDefaults().spacing(10,10).margins(10, 5).create());
		optionsPanel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		
		// Focus/selection listeners apply to all top-level panel controls
		final StageFocusListener focusListener = new StageFocusListener(this);
		final StageSelectionListener selectionListener = new StageSelectionListener(this);
		
		allowDiskUseButton = TabFolderUtils.createCheckbox(optionsPanel);
		allowDiskUseButton.setLayoutData(GridDataBuilder.fillDefaults().grab(true,false).indent(0, 7).create());
		allowDiskUseButton.setText("Allow disk use");
		allowDiskUseButton.addSelectionListener(new RunSelectionListener(this));
		allowDiskUseButton.addFocusListener(focusListener);
		allowDiskUseButton.addSelectionListener(selectionListener);
		bindControl(allowDiskUseButton, "allowDiskUse");
		
		Label allowDiskUseHelpLabel = new Label(optionsPanel, SWT.WRAP);
		allowDiskUseHelpLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		allowDiskUseHelpLabel.setText("Enables writing to temporary files. When selected, aggregation operations can write data to the _tmp subdirectory in the dbPath directory. ");

		new Label(optionsPanel, SWT.NONE);
		
		// Collation editing needs server 3.4 or later; otherwise collationOptions stays empty and
		// collation is ignored when loading, scripting, querying and creating views.
		if(this.isServerVersionAtLeastMinor(3, 4))
		{
			// Enable collation editor
			collationEditor = CollationPanel.create(optionsPanel, SWT.NONE, null);
			// A collation change marks the editor modified and resets every stage's results.
			collationEditor.onChange((x) -> {
				setModified(true);
				resetStageStates(0, true);
				notifyStateChanged();
			});
			this.collationOptions = Optional.of(collationEditor);
		}

		scrolledComp.setContent(optionsPanel);
		scrolledComp.setExpandHorizontal(true);
		scrolledComp.setExpandVertical(true);
		// The minimum size is the panel's preferred size, so the vertical scrollbar appears once
		// the tab is shorter than that.
		scrolledComp.setMinSize(optionsPanel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		tabItem.setControl(scrolledComp);
		
		return tabItem;
	}

	/**
	 * Empty when there is no connection or no user, which keeps the header user label hidden.
	 */
	private String getUserName() {
		String userName = "";
		if(this.getConnection()!=null && this.getConnection().getUser()!=null)
		{
			userName = this.getConnection().getUser().getName();
		}
		
		return userName;
	}
	
	@Override
	public boolean confirmClose() {
		
		// View editors ask only when there are unsaved changes, and button 0 (Discard) allows
		// closing; other editors defer to the application's close confirmation.
		if(this.isViewEditor())
		{
			if(!this.hasUnsavedChanges())
				return true;
			
			// prompt about unsaved changes?
			StringBuilder message = new StringBuilder();
			message.append("Your view definition contains unsaved changes.\n")
				.append("\n")
				.append("Would you like to discard the changes?\n")
				.append("\n")
				.append("(Use ");
			// The hint names the close-without-prompt shortcut for Windows, macOS and other
			// platforms.
			if(Platform.isWindows())
				message.append("Control+Shift+F4");
			else if(Platform.isMac())
				message.append("Cmd+Shift+W");
			else
				message.append("Control+Shift+W");

			message.append(" to close a tab without being prompted to save.)");
			int result = DialogUtils.open(this.getShell(), this.creatingView ? "Creating View" : "Editing View", message.toString(), MessageDialog.QUESTION, new String[] { "Discard","Cancel" },0);
			return result == 0;//Discard
		}
		return AppContext.getInstance().confirmCloseEditor(this);
	}

	@Override
	public DocumentType getDocumentType() {
		return DocumentType.AGGREGATION_QUERY;
	}

	@Override
	public String getFilePath() {
		return this.filePath;
	}

	@Override
	public void setFilePath(String path) {
		this.filePath = path;
	}

	@Override
	public boolean isSavedToFile() {
		return this.savedToFile;
	}

	@Override
	public void setSavedToFile(boolean savedToFile) {
		this.savedToFile = savedToFile;
	}

	@Override
	public boolean hasUnsavedChanges() {
		// Also true when the query was saved to a file that no longer exists on disk.
		return this.modified || (this.savedToFile && !(new File(this.filePath)).exists());
	}

	@Override
	public void setModified(boolean modified) {
		this.modified = modified;
		
		// Marking modified clears both pending flags, since an earlier explain or result no longer
		// matches the pipeline.
		if(modified){
			explainPending = false;
			resultsOutdated = false;
		}
	}
	
	@Override
	public void showScriptError(final String message, final Exception x) {
		Logger.error(x, message);
		if(isDisposed())
			return;
		
		// Only a ScriptSourceException carries the script text for the dialog.
		final String script = (x instanceof ScriptSourceException) ? ((ScriptSourceException)x).getScript() : null;
		getDisplay().asyncExec(() ->
			new StageScriptDialog(getShell(), "Aggregation Query Script Error", ErrorFormatter.format(message, x), script).open()
		);
	}

	@Override
	public boolean validateStages() {
		if(isDisposed())
			return false;
		
		// check the json specification of each stage for validity before allowing the save
		final JsonDocumentParser parser = new JsonDocumentParser();
		for(StageEntry stage:stageEntries) {
			try {
				parser.parse("{spec:\n" + stage.getSpecification() + "\n}");
			}
			catch(JsonParseException e) {
				getDisplay().asyncExec(() -> {
					if(isDisposed())
						return;
					final int selChoice = DialogUtils.open(getShell(), "Stage "+stage.stageNum+" specification contains errors", 
				      "The aggregation query cannot be saved as the specification of Stage "+stage.stageNum+" contains invalid JSON:\n\n" + e.getMessage() + " at line "+(e.getLine()-1)+", col "+e.getColumn()
				      + "\n\n"+
				      "Please correct any errors and then try saving again.", MessageDialog.ERROR, new String[] {"Go To &Error", "&Cancel"}, 0);
					if(selChoice == 0)
						showStageError(stage.stageNum, e.getLine()-1, e.getColumn());
				});
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean loadScript(String path, String script) throws Exception {
		if(isDisposed())
			return false;
		
		// The script is normalized and parsed on the calling thread before any UI change, so a
		// parse exception leaves the current pipeline untouched.
		final String scriptText = StringUtils3.normalizeText(script);
		final AggregationRequest aggRequest = new AggregationScript(scriptText).getAggregation();
		
		// The load runs synchronously on the UI thread; view editors keep their title, other
		// editors take the file name or "Aggregation: <collection>".
		getDisplay().syncExec(() ->
		{
			loadFromScript(aggRequest);
			
			if(!this.viewEditor)
			{
				if(path!=null)
					this.setTitleFromFile(path);
				else
					setTabTitle("Aggregation: " + Strings.nullToEmpty(this.collectionName));
			}
		});
		return true;
	}
	
	@Override
	public String getScriptText() throws Exception {
		if(isDisposed())
			return null;
		return this.buildScript();
	}

	@Override
	public boolean saveScript(String path, String script) throws Exception {
		if(isDisposed())
			return false;
		
		// The file is written first, so a failed write throws before the title changes.
		StringUtils3.writeFile(path, script);
		getDisplay().syncExec(() -> {
			if(!this.viewEditor)
				this.setTitleFromFile(path);
			tabFolder.setFocus();
		});
		return true;
	}

	@Override
	public void logOpenedFile(String path) {
		UsageTracker.INSTANCE.logOpenedFileInAggregationScreen(path);
	}

	@Override
	public CTabFolder getTabFolder() {
		return null; // not implemented
	}

	@Override
	public void resetFocusState() {
		focusArea = FocusArea.TOP_LEVEL_TAB;
	}

	@Override
	public boolean traverseBackward() {
		if(isDisposed())
			return false;
		
		// change focus area based on where we are	
		if(focusArea == FocusArea.TOP_LEVEL_TAB) 
		{
			// Returning false lets the caller handle traversal from the top-level tab area; in the
			// STAGES area the folder pages to the previous tab.
			return false;
		}
		else if(focusArea == FocusArea.STAGES) 
		{		
			tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		
		return true;
	}

	@Override
	public boolean traverseForward() {
		if(isDisposed())
			return false;
		
		// change focus area based on where we are
		if(focusArea == FocusArea.TOP_LEVEL_TAB) 
		{
			return false;			
		}
		else if(focusArea == FocusArea.STAGES) 
		{
			// In the STAGES area the folder pages to the next tab.
			tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		
		return true;
	}
	
	/**
	 * Produces the state the restoring constructor reads; the key names on both sides must match.
	 */
	public AggregationCompositeDescriptor captureState()
	{
		AggregationCompositeDescriptor state = new AggregationCompositeDescriptor();
		saveBaseState(state);
		
		if(collationEditor!=null){
			state.saveCollation(collationEditor);
		}
		
		state.set("creatingView", this.creatingView);
		state.set("isViewEditor", this.viewEditor);
		state.set("database", this.getDatabase());
		state.set("collectionOrView", this.getLabel());
		state.set("style", this.getStyle());
		state.set("selTabIdx", this.tabFolder.getSelectionIndex());
		if(viewName != null)
			state.set("viewName", viewName);

		int[] weights = this.sashForm.getWeights();
		// Weights are saved only when the sash reports exactly two.
		if(weights != null && weights.length==2)
		{
			state.set("pipelineWeight", weights[0]);
			state.set("outputWeight", weights[1]);
		}
		
		saveStages(state);
		saveStageTabs(state);
		saveConnectionState(state);
		saveScriptState(state);
		return state;
	}
	
	private void saveStages(AggregationCompositeDescriptor state) {
		List<Map<String, Object>> list = new ArrayList();
		for(StageEntry e:stageEntries) {
			Map<String, Object> stageState = e.toStateMap(state);
			stageState.put("text", e.toScriptText(true));
			// Here "index" holds the 1-based stage number, while saveStageTabs stores the 0-based
			// list index under the same key.
			stageState.put("index", e.getStageNum());
			list.add(stageState);
		}
		
		state.set("stages", list);
	}

	private void saveStageTabs(AggregationCompositeDescriptor state)
	{
		List<Map<String, Object>> list = new ArrayList<>();
		for(AggregationStageTab e:stageTabs)
		{
			Map<String, Object> stageState = e.toStateMap(state);
			stageState.put("index", e.stageEntry.getIndex());
			list.add(stageState);
		}
		
		state.set("stageTabs", list);
	}
	
	private void restoreStages(AggregationCompositeDescriptor state)
	{
		List<Map<String, Object>> list = (List<Map<String, Object>>) state.get("stages");
		for(Map<String, Object> stageState : list)
		{
			Parameters params = new Parameters();
			StageEntry stage = (StageEntry)Stateful.instantiateFromMap(StageEntry.class, stageState, params);
			// A stage that cannot be rebuilt is replaced by a disabled "Error" placeholder marked
			// as failed restore, keeping the stage count and order; stage numbers are then
			// reassigned by position.
			if(stage==null)
			{
				stage = StageEntry.create((Integer)stageState.get("index"), "Error", "Failed to restore from state", false, true);
			}
			stage.stageNum = stageEntries.size() +1;
			stageEntries.add(stage);
		}
	}

	private void restoreStageTabs(AggregationCompositeDescriptor state)
	{
		final List<Map<String, Object>> list = (List<Map<String, Object>>) state.get("stageTabs");
		
		int index = 0;
		// Tab states are paired with entries by list position, not by their stored index; states
		// beyond the entry count are ignored.
		for(Map<String, Object> stageTabState : list)
		{
			if(index >= stageEntries.size())
			{
				return;
			}
			Parameters params = new Parameters();
			params.set("parent", tabFolder);
			params.set("aggregationBuilder", this);
			params.set("stageEntry", stageEntries.get(index));
			AggregationStageTab stageSettings = (AggregationStageTab) Stateful.instantiateFromMap(AggregationStageTab.class, stageTabState, params);
			// A tab that cannot be rebuilt from its state is created fresh for the entry.
			if(stageSettings == null)
			{
				stageSettings = AggregationStageTab.create(tabFolder, this, stageEntries.get(index));
			}
			
			final CTabItem tabItem = createStageTab(index, stageSettings.stageEntry);
			stageTabs.add(index, stageSettings);
			tabItem.setControl(stageSettings);
			index++;
		}
	
		// Results, stage list and buttons are updated once after all tabs exist.
		resetStageStates(0, true);
		refreshStageList();
		updateStageButtons();
	}
	
	@Override
	public State getState()
	{
		// Captures a fresh snapshot on every call.
		return captureState();
	}

}
