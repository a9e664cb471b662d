/*
 * Builds and drives an SWT editor for defining a MongoDB index on one collection, either as a new
 * index or as one that is dropped and re-created. Several widget listeners write straight into a
 * shared IndexInfo model. populateFields copies that model back into every widget after load or
 * after a JSON apply. The JSON and Partial tabs hold exported text of the model's fields and
 * options, which applyJsonEditors and applyPartialFilter parse back before a build. buildState
 * gathers the tab's state, the package constructor restores it, and a schema scan result arrives
 * through schemaScanDone.
 */
package t3.dataman.index;

import com.mongodb.BasicDBObject;

import java.util.Collection;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.bson.BSONObject;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.dataman.ui.AppContext;
import t3.dataman.ui.CollationPanel;
import t3.dataman.ui.DatabaseInfoBar;
import org.apache.commons.lang3.ArrayUtils;
import app.utils.ExportTool;
import t3.utils.bson.DbObjectConverter;
import t3.utils.bson.scan.SchemaScanner;
import t3.utils.connman.Connection3;
import app.utils.docsview.FocusCellPainter;
import app.utils.docsview.FocusableTableViewer;
import t3.utils.document.ArrayField2;
import t3.utils.document.Document2;
import t3.utils.document.DocumentField;
import t3.utils.document.FieldType;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.export.ExportFormat;
import t3.utils.gui.ColumnViewerEditorActivationFilter;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.EditorTab;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.TabLevel;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.index.IndexInfo;
import t3.utils.json.JsonParseException;
import t3.utils.schema.ScanListener;
import t3.utils.settings.AppSettings;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.ColorSupplier;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.Widgets;
import t3.utils.widgets.tabs.ConnectionComposite;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * An editor for creating and re-creating MongoDB indexes.
 */
public final class IndexEditor extends ConnectionComposite implements ColorSupplier, EditorTab, ScanListener {

	private static final String SHUFFLE_KEY_UNREADABLE = "$3T_shuffle$";

	/**
	 * Caption of the build button; showCreated switches it to the re-create form after a
	 * successful build.
	 */
	private static final String CREATE_INDEX_TEXT = "Create Index";
	private static final String RECREATE_INDEX_TEXT = "Re-create Index";
	/**
	 * Field name that setFieldType leaves out of automatic weight creation when the field is given
	 * the text type.
	 */
	private static final String ALL_FIELDS_WILDCARD = "$**";
	private static final String ALL_TEXT_FIELDS_WILDCARD = "$** (all text fields)";
	/**
	 * Key of the partial filter inside the index options document; applyPartialFilter writes it
	 * and loadPartialFilter reads it.
	 */
	private static final String PARTIAL_FILTER_KEY = "partialFilterExpression";

	/**
	 * Builds the editor and then calls initialize on the finished widget tree; the public
	 * constructor does not call initialize.
	 */
	public static IndexEditor create3(Composite container, AppContext w, boolean addNew, Connection3 connection) {
		IndexEditor editor = new IndexEditor(container, w, addNew, connection);
		editor.initialize();
		return editor;
	}

	/**
	 * Application context, used here for shell updates and JSON parsing.
	 */
	protected final AppContext appWindow;
	protected Document2 indexDocument = new Document2();
	/**
	 * Model being edited; it starts as a default definition and load replaces it as a whole.
	 * Viewers are bound to this object, so after a replacement their input must be set again,
	 * which populateFields does.
	 */
	protected IndexInfo index = IndexInfo.getDefault();
	protected Composite nameComposite;
	/**
	 * Name the index had when it was loaded or last built, and empty for a new index; buildState
	 * persists it.
	 */
	protected String originalName = "";
	// Field tab
	protected boolean isAddNew;
	protected FocusableTableViewer columnsViewer;
	protected Text nameText;
	protected Table fieldsTable;
	protected Table weightsTable;
	protected FocusableTableViewer weightsViewer;
	// Options - general
	protected Button uniqueButton;
	protected Button sparseButton;
	protected Button expireButton;
	protected Text expireSecondsText;
	// Options - text
	protected Combo languageCombo;
	protected Text languageOverrideText;
	// Options - 2D
	protected Text lowerBoundText;
	protected Text upperBoundText;
	protected Text bitPrecisionText;
	// Options - 2Dsphere
	protected Combo sphereVersionCombo;
	// Options - GeoHaystack
	protected Text bucketSizeText;
	// Options - misc
	protected Button backgroundButton;
	protected String database;
	protected String collection;
	protected DatabaseInfoBar connectionBar;
	protected Button addFieldButton;
	protected Button removeFieldButton;
	protected Button moveFieldUpButton;
	protected Button moveFieldDownButton;
	protected Label secondsLabel;
	protected Button createButton;
	protected Composite statusComposite;
	protected Label statusLabel;
	protected SourceEditor fieldsEditor;
	protected SourceEditor optionsEditor;
	protected Composite statusIconHolder;
	protected Control statusIcon;
	protected Button jsonValidateButton;
	protected Composite jsonPanel;
	protected Composite fieldsPanel;
	protected Button revertButton;
	protected Button weightMoveUpButton;
	protected Button weightRemoveButton;
	protected Button weightMoveDownButton;
	protected Button weightAddButton;

	/**
	 * JSON editor for the partial filter expression; loadPartialFilter enables it only while
	 * partialCheck is selected.
	 */
	SourceEditor filterEditor;

	private Label partialNoteLabel = null;
	private TabItem topTabItem;
	private TabItem stagesTabItem;
	private Composite collationPanel;
	Composite partialPanel;
	Button partialCheck = null;
	Combo versionCombo;
	/**
	 * Holds the CollationPanel once buildCollationTab has run; as an Optional it lets
	 * populateFields and buildState skip the panel when it is absent.
	 */
	private Optional collationEditor = Optional.empty();
	/**
	 * Editor texts as of the last export or successful apply; isDirty compares the editors against
	 * them.
	 */
	private String savedFieldsText;
	private String savedOptionsText;
	Composite geoPanel;
	/**
	 * Keyboard traversal level: TOP_LEVEL_TAB by default, STAGES after showStages, and reset by
	 * resetTabLevel.
	 */
	TabLevel tabLevel = TabLevel.TOP_LEVEL_TAB;
	/**
	 * One shared instance each, attached to most widgets and editors across all tabs, so focus and
	 * selection changes are seen in one place.
	 */
	protected final FocusListener focusListener = new IndexNameFocusListener(this);
	protected final SelectionAdapter selectionListener = new SelectionStateListener(this);

	private static final String INDEX_TAB_KEY = "IndexTab";
	/**
	 * Tab container that holds all tabs in a fixed order; its selection index is persisted under
	 * folderIndex.
	 */
	protected TabContainer tabFolder;

	/**
	 * buildHeader creates every widget before setEditable touches them, so this order must stay. A
	 * new index starts editable; an existing one stays disabled until load calls
	 * setEditable(true). The addNew flag picks the caption of the build button.
	 */
	public IndexEditor(Composite container, AppContext w, boolean addNew, Connection3 connection) {
		super(container, SWT.NONE, connection);
		appWindow = w;
		isAddNew = addNew;
		buildHeader(this);
		setEditable(addNew);
	}

	// construction from persisted tab
	IndexEditor(IndexTabType state, Parameters params) {
		// Restores an editor from saved tab state: widgets are built first with no connection,
		// then the controls are captured and the database, collection and original name are read
		// back from the keys buildState wrote. Both viewers are bound to the current model before
		// the rest of the state loads. The callback then reselects the saved tab, enables editing,
		// redraws, and starts a schema scan asynchronously.
		this((Composite) params.get("parent"),
			 (AppContext) params.get("appWindow"),
			 ((Boolean) state.get("isAddNew")).booleanValue(), null);
		captureControls();
		database = (String) state.get("database");
		collection = (String) state.get("collection");
		originalName = (String) state.get("originalName");
		weightsViewer.setInput(index.getWeightFields());
		columnsViewer.setInput(index.getFieldList());
		refreshWeights();
		loadStateThen(state, (Consumer<Connection3>) connection -> {
			// folderIndex is the selection index stored by buildState; the tab is reselected only
			// when the value is not above the current item count.
			int folderIndex = (Integer) state.get("folderIndex");
			if (folderIndex <= tabFolder.getItemCount()) {
				tabFolder.setSelection(folderIndex);
			}
			setEditable(true);
			getParent().redraw();
			// The scan starts only after the state is loaded, so the database and collection
			// fields that runSchemaScan reads are already set.
			runAsync(this::runSchemaScan);
		});
	}

	/**
	 * Callback handed to the collation panel: it moves keyboard traversal into the STAGES level
	 * and asks the app window to refresh the shell.
	 */
	protected void showStages() {
		tabLevel = TabLevel.STAGES;
		appWindow.updateShell(getShell());
	}

	/**
	 * Lays the editor out from top to bottom: connection bar, name row with the build button, tab
	 * folder, status bar. Every widget that setEditable and populateFields touch is created here,
	 * directly or through buildTabs.
	 */
	protected void buildHeader(Composite comp) {
		comp.setLayout(DialogFactory.gridLayout(1));

		// database:collection
		createConnectionBar(comp);

		// name and create button
		nameComposite = new Composite(comp, SWT.NONE);
		nameComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		// Three columns: the label, a name field that grows, and the build button.
		nameComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).create());
		new Label(nameComposite, SWT.NONE).setText("Name:");

		nameText = (Text) ControlFactory.FLAT_TABLE.createWidget(nameComposite);
		nameText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		nameText.addFocusListener(new IndexFocusListener(this));
		nameText.addModifyListener(new IndexNameModifyListener(this));
		setWidgetId(nameText, "indexName");

		createButton = new Button(nameComposite, SWT.PUSH);
		createButton.setText(isAddNew ? CREATE_INDEX_TEXT : RECREATE_INDEX_TEXT);
		createButton.addFocusListener(focusListener);
		createButton.addSelectionListener(new BuildIndexListener(this));

		// tab folder
		buildTabs(comp);

		// status bar
		buildStatusBar(comp);
		comp.pack(true);
	}

	/**
	 * True when the first control of the selected tab is the JSON panel; an empty selection counts
	 * as not selected.
	 */
	final boolean isJsonTabSelected() {
		final Control[] controls = tabFolder.getSelectedControls();
		if (ArrayUtils.isEmpty(controls)) return false;
		return controls[0] == jsonPanel;
	}

	/**
	 * Same test as isJsonTabSelected, applied to the Partial tab panel.
	 */
	final boolean isPartialTabSelected() {
		final Control[] controls = tabFolder.getSelectedControls();
		if (ArrayUtils.isEmpty(controls)) return false;
		return controls[0] == partialPanel;
	}

	/**
	 * Parses both JSON editors and changes the model only if both parse: it replaces fields and
	 * options, snapshots the texts so isDirty turns false, and refreshes every widget. On a parse
	 * error it shows the JSON tab, focuses the editor that failed and returns false with the model
	 * unchanged.
	 */
	final boolean applyJsonEditors() {
        final Pair<Document2,Document2> pair = parseDefinitions();
		// A null first element means the fields JSON failed to parse; a null second element with a
		// non-null first means only the options JSON failed.
		if (pair.getFirst() == null) {
			tabFolder.selectControl(jsonPanel);
			fieldsEditor.setFocus();
			return false;
		} else if (pair.getSecond() == null) {
			tabFolder.selectControl(jsonPanel);
			optionsEditor.setFocus();
			return false;
		}
		// The parsed options become the whole options document, including any
		// partialFilterExpression or collation entries written in that JSON.
		index.setFields(pair.getFirst());
		index.setOptions(pair.getSecond());
		savedFieldsText = fieldsEditor.getText();
		savedOptionsText = optionsEditor.getText();
		populateFields();
		return true;
	}

	/**
	 * Brings the partial filter option in line with the Partial tab before a build. On servers
	 * below 3.2 nothing changes and it reports success. Unchecked removes the option. Checked
	 * parses the editor and stores the result under partialFilterExpression; if the JSON is
	 * invalid it switches to the tab, focuses the editor and returns false.
	 */
	final boolean applyPartialFilter() {
		if (!getConnection().isSupportedVersion(3, 2)) return true;
		final Document2 options = index.getOptions();
		if (!partialCheck.getSelection()) {
			options.remove(PARTIAL_FILTER_KEY);
		} else {
			Document2 filter = parsePartialFilter();
			if (filter == null) {
				tabFolder.selectControl(partialPanel);
				filterEditor.setFocus();
				return false;
			}
			// The parsed document is renamed and typed as an object so it can be wrapped as one
			// field of the options document.
			filter.setName(PARTIAL_FILTER_KEY);
			filter.setType(FieldType.OBJECT);
            final ArrayField2 f = new ArrayField2(filter);
			// Any earlier filter entry is removed before the new one is added.
			options.remove(PARTIAL_FILTER_KEY);
			options.add(f);
		}
		return true;
	}

	/**
	 * Creates the tab folder with the fields, text options, geo options, partial index, JSON and collation tabs.
	 */
	protected Composite buildTabs(Composite parent) {
		// Tab order is Fields, Text Options, Geo Options, Partial Index Options, JSON, Collation.
		// The weights viewer is created by the second tab, yet the fields tab's type editor calls
		// refreshWeights; that works because the call happens only on a later user edit.
		tabFolder = new TabContainer(parent);
		tabFolder.getTabFolder().setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		tabFolder.addFocusListener(focusListener);
		// Fields
        final Composite fields = buildFieldsTab(tabFolder.getTabFolder());
		tabFolder.addTab("Fields", fields);
		// Text Options
        final Composite textOptions = buildTextOptionsTab(tabFolder.getTabFolder());
		tabFolder.addTab("Text Options", textOptions);
		// Geo Options
		geoPanel = buildGeoOptionsTab(tabFolder.getTabFolder());
		tabFolder.addTab("Geo Options", geoPanel);
		// Partial filter (3.2+)
		partialPanel = buildPartialTab(tabFolder.getTabFolder());
		// The partial and collation tabs go through addVersionGatedTab, which adds exactly one tab
		// on either branch, so tab positions and the persisted folderIndex are the same for every
		// server version.
		addPartialTab();
		// JSON
		jsonPanel = buildJsonTab(tabFolder.getTabFolder());
		tabFolder.addTab("JSON", jsonPanel);
		// collation (3.4+)
		collationPanel = buildCollationTab(tabFolder.getTabFolder());
		addCollationTab();
		tabFolder.addSelectionListener(new IndexTabSelectionListener(this));
		fieldsPanel = fields;
		// The Fields tab is the one selected at first.
		tabFolder.selectControl(fields);
		return tabFolder.getTabFolder();
	}

	private void addCollationTab() {
		addVersionGatedTab(3, 4, "Collation", collationPanel);
	}

	private void addPartialTab() {
		addVersionGatedTab(3, 2, "Partial Index Options", partialPanel);
	}

	/**
	 * Adds the panel as a tab when the server is at least major.minor. Otherwise it adds a
	 * placeholder with the same title whose label names the needed version and the connected
	 * server version. For example, with 3 and 4 against a 3.2 server the Collation tab shows the
	 * notice and the built panel is never shown.
	 */
	private void addVersionGatedTab(int major, int minor, String text, Composite panel) {
		if (isServerVersionAtLeastMinor(major, minor)) {
			tabFolder.addTab(text, panel);
		} else {
			// The placeholder is created in the same folder so the tab slot still exists.
			final Composite stub = new Composite(tabFolder.getTabFolder(), SWT.NONE);
			stub.setLayout(LayoutBuilder.swtDefaults().numColumns(1).create());
			final Label label = new Label(stub, SWT.WRAP);
			label.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).create());
			label.setAlignment(SWT.CENTER);
			label.setText(text + " support is available as of MongoDB " + major + "." + minor + ".\n" +
						  "Connected Server Version: " + getConnection().getServerVersion());
			tabFolder.addTab(text, stub);
		}
	}

	/**
	 * Builds the text-index options as a vertically scrolling grid of three columns: label,
	 * control, help icon. Both combos put "(default)" first; populateFields relies on that when it
	 * maps a stored value to a combo index.
	 */
	protected Composite buildTextOptionsTab(Composite parent) {
		final ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		final Composite container = new Composite(scroller, SWT.NONE);
		container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		container.setLayout(LayoutBuilder.fillDefaults().numColumns(3).equalWidth(false).create());
		// version
		new Label(container, SWT.NONE).setText("Index Version:");
		versionCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(container);
		versionCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		// Item positions match version numbers: item 1 is version 1, item 2 is version 2, and item
		// 3, added only for servers at 3.2 or later, is version 3.
		versionCombo.add("(default)");
		versionCombo.add("Version 1");
		versionCombo.add("Version 2");
		if (isServerVersionAtLeastMinor(3, 2)) {
			versionCombo.add("Version 3");
		}
		versionCombo.select(0);
		versionCombo.addFocusListener(focusListener);
		versionCombo.addSelectionListener(new IndexLimitListener(this));
		setWidgetId(versionCombo, "indexVersion");
		Widgets.createHelpIcon(container,
				  "You can specify the version of your text index here.\n\n" +
				  "MongoDB 3.2 introduced version 3.", 400);

		// Default language
		new Label(container, SWT.NONE).setText("Default Language:");
		languageCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(container);
		languageCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		languageCombo.add("(default)");
		// Languages are listed by the second element of each pair, in LANGUAGES order, after
		// "(default)", so language i sits at combo index i+1.
		for (Pair<String, String> entry : IndexInfo.LANGUAGES) {
			languageCombo.add(entry.getSecond());
		}
		languageCombo.addFocusListener(focusListener);
		languageCombo.addSelectionListener(new IndexCollationListener(this));
		setWidgetId(languageCombo, "language");
		Widgets.createHelpIcon(container,
				  "The default language for the indexed data is English.\n\nTo " +
				  "specify a different language, choose from these available languages.", 400);

		// language override
		new Label(container, SWT.NONE).setText("Language Override:");
		languageOverrideText = (Text) ControlFactory.FLAT_TABLE.createWidget(container);
		languageOverrideText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		languageOverrideText.addFocusListener(focusListener);
		// Every keystroke writes the text straight to the model; an empty field stores an empty
		// string, not null.
		languageOverrideText.addModifyListener(e -> index.setLanguageOverride(languageOverrideText.getText()));
		setWidgetId(languageOverrideText, "languageOverride");
		Widgets.createHelpIcon(container,
				  "To use a field with a name other than \"language\" to specify the " +
				  "Language for a document, you can specify a language override when creating the index.", 400);

		// weights
		final Label weightsLabel = new Label(container, SWT.NONE);
		weightsLabel.setText("Field Weights:");
		weightsLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).create());
		// weightsViewer exists only after this call, and refreshWeights needs it.
		buildWeightsTable(container);
		Widgets.createHelpIcon(container,
			   "For a text index, the weight of an indexed field denotes the significance of the field " +
			   "relative to the other indexed fields.\n\nThe default weight is 1 for the indexed fields.\n\n" +
			   "WARNING\nChoose the weights carefully in order to prevent the need to reindex.", 400)
			.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.TOP).hint(24, 24).grab(false, false).create());
		scroller.setContent(container);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		// The minimum size is the container's natural size, so a vertical bar appears once the tab
		// is shorter than its content.
		scroller.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scroller;
	}

	/**
	 * Builds the geo options as a grid of four columns (an indent cell, a label, the control, a
	 * help icon) under the 2D, 2D Sphere and Geo Haystack headings.
	 */
	protected Composite buildGeoOptionsTab(Composite parent) {
		final ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		final Composite container = new Composite(scroller, SWT.NONE);
		container.setLayout(LayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).create());
		// 2d label
		new Label(container, SWT.NONE).setText("2D:");
		new Label(container, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).create());
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE).setText("Lower Bound:");
		lowerBoundText = (Text) ControlFactory.FLAT_TABLE.createWidget(container);
		lowerBoundText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		lowerBoundText.addFocusListener(focusListener);
		// Empty text clears the minimum to null. Text that parses as an int is stored as an
		// Integer, e.g. "-180" becomes -180. Anything else, such as "-180.5", is stored as the raw
		// string.
		lowerBoundText.addModifyListener(e -> {
			if (!lowerBoundText.getText().isEmpty()) {
				try {
					index.setMin(Integer.parseInt(lowerBoundText.getText()));
				} catch (NumberFormatException ex) {
					index.setMin(lowerBoundText.getText());
				}
			} else index.setMin(null);
		});
		setWidgetId(lowerBoundText, "2DlowerBound");
		Widgets.createHelpIcon(container,
			   "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive " +
			   "and 180 non-inclusive. If documents contain coordinate data outside of the specified range, " +
			   "MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other " +
			   "than the default by specifying a different lower and upper bound.", 400);

		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE).setText("Upper Bound:");
		upperBoundText = (Text) ControlFactory.FLAT_TABLE.createWidget(container);
		upperBoundText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		upperBoundText.addFocusListener(focusListener);
		upperBoundText.addModifyListener(new IndexTextModifyListener(this));
		setWidgetId(upperBoundText, "2DupperBound");
		Widgets.createHelpIcon(container,
			   "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive " +
			   "and 180 non-inclusive. If documents contain coordinate data outside of the specified range, " +
			   "MongoDB returns an error.\n\nYou can build a 2d geospatial index with a location range other " +
			   "than the default by specifying a different lower and upper bound.", 400);

		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE).setText("Bit Precision:");
		bitPrecisionText = (Text) ControlFactory.FLAT_TABLE.createWidget(container);
		bitPrecisionText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		bitPrecisionText.addFocusListener(focusListener);
		bitPrecisionText.addModifyListener(new BitPrecisionModifyListener(this));
		setWidgetId(bitPrecisionText, "2DbitPrecision");
		Widgets.createHelpIcon(container,
			   "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, which is " +
			   "roughly equivalent to 60 centimeters of precision using the default range of -180 to 180. " +
			   "Precision is measured by the size in bits of the geohash values used to store location data. " +
			   "You can configure geospatial indexes with up to 32 bits of precision.", 400);
		// 2dsphere label
		final Label sphereLabel = new Label(container, SWT.NONE);
		sphereLabel.setText("2D Sphere:");
		sphereLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(4, 1).grab(true, false).create());
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE).setText("Index Version:");
		// Same layout as the text index version combo: item N is version N, and item 3 appears
		// only for servers at 3.2 or later.
		sphereVersionCombo = (Combo) ControlFactory.READ_ONLY_COMBO.createWidget(container);
		sphereVersionCombo.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		sphereVersionCombo.add("(default)");
		sphereVersionCombo.add("Version 1");
		sphereVersionCombo.add("Version 2");
		if (isServerVersionAtLeastMinor(3, 2)) {
			sphereVersionCombo.add("Version 3");
		}
		sphereVersionCombo.select(0);
		sphereVersionCombo.addFocusListener(focusListener);
		sphereVersionCombo.addSelectionListener(new SphereVersionSelectionListener(this));
		setWidgetId(sphereVersionCombo, "2DsphereVersion");
		Widgets.createHelpIcon(container,
			   "Choose the version of the 2dsphere index. " +
			   "MongoDB 2.6 introduced version 2 of 2dsphere indexes. " +
			   "Version 2 is the default version of 2dsphere indexes created in MongoDB 2.6.", 400);
		// geo haystack
		Label haystackLabel = new Label(container, SWT.NONE);
		haystackLabel.setText("Geo Haystack:");
		haystackLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(4, 1).grab(true, false).create());
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE).setText("Bucket Size:");
		bucketSizeText = (Text) ControlFactory.FLAT_TABLE.createWidget(container);
		bucketSizeText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		bucketSizeText.addFocusListener(focusListener);
		bucketSizeText.addModifyListener(new BucketSizeModifyListener(this));
		setWidgetId(bucketSizeText, "2DbucketSize");
		Widgets.createHelpIcon(container,
			   "You must specify the bucketSize option when creating a geoHaystack index. A " +
			   "bucketSize of 5 creates an index that groups location values that are within " +
			   "5 units from a specified longitude and latitude. The bucketSize determines " +
			   "the granularity of the index.", 400);
		scroller.setContent(container);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scroller;
	}

	/**
	 * Create and configure the database connection widgets.
	 */
	protected void createConnectionBar(Composite comp) {
		// The user name is shown only when getUserName returns a non-empty value.
		connectionBar = DatabaseInfoBar.createCollection(comp);
		if (!getUserName().isEmpty()) {
			connectionBar.setUser(getUserName());
		}
	}

	/**
	 * Set target (database, collection, index) for this editor.
	 */
	public void setTarget(String db, String col, String index) {
		// Needs a connection, since the host's short address is read from it. Saving state at the
		// end keeps the persisted tab in step with the new target.
		database = db;
		collection = col;
		connectionBar.setHost(getConnection().getServerAddress().toShortString());
		connectionBar.setDatabase(db);
		connectionBar.setCollection(col);
		connectionBar.setIndex(index);
		connectionBar.layout(true, true);
		if (partialNoteLabel != null) {
			// The note is set here rather than when the Partial tab is built.
			partialNoteLabel.setText("Partial indices only index the documents in a collection that meet the filter " +
						   				"expression entered below.\n\nPartial indices and the sparse option (see Fields " +
						   				"tab) are mutually exclusive.");
		}
		saveState();
	}

	/**
	 * Creates the collation panel inside a scroller and stores it in collationEditor; each change
	 * the panel reports goes to the model's setCollation as an Optional.
	 */
	private Composite buildCollationTab(Composite parent) {
		final ScrolledComposite scroller = new ScrolledComposite(parent, SWT.V_SCROLL);
		scroller.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		collationEditor = Optional.of(CollationPanel.create(scroller, SWT.NONE, this::showStages));
		final CollationPanel container = (CollationPanel) collationEditor.get();
		container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// The map step only casts BasicDBObject to BSONObject; an empty Optional stays empty,
		// which the model receives as no collation.
		container.setChangeListener((Consumer<Optional>) c -> index.setCollation(c.map((Function<BasicDBObject, BSONObject>) opt -> (opt))));
		scroller.setContent(container);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scroller;
	}

	/**
	 * Create and configure the field selection widgets. A table on the left allows for field selection (showing name and type,
	 * and an editing option for the type. A button bar on the right allows for addition, removal, and re-ordering of fields.
	 * Below them is the group of general index options.
	 */
	protected Composite buildFieldsTab(Composite parent) {
		// set up layout
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		container.setLayout(DialogFactory.gridLayout(1));
		// table
		final ScrolledComposite scroller = new ScrolledComposite(container, SWT.V_SCROLL);
		// Only the field table scrolls; the options group that buildOptionsTab adds below shares
		// the one-column container but sits outside the scroller, so it stays in view.
		scroller.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).create());
		final Composite vertical = new Composite(scroller, SWT.NONE);
		vertical.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).create());
		vertical.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		final Label indexedFieldsLabel = new Label(vertical, SWT.NONE);
		indexedFieldsLabel.setText("Indexed Fields:");
		indexedFieldsLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		buildFieldsTable(vertical);
		scroller.setContent(vertical);
		scroller.setExpandHorizontal(true);
		scroller.setExpandVertical(true);
		scroller.setMinSize(vertical.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// index options
		buildOptionsTab(container);
		return container;
	}

	/**
	 * Create and configure the indexed fields table and its buttons.
	 */
	protected void buildFieldsTable(Composite fieldVertical) {
		// Grid of two columns: the table on the left and its button column on the right.
		Composite sashForm = new Composite(fieldVertical, SWT.NONE);
		sashForm.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		sashForm.setLayout(DialogFactory.gridLayout(2));
		// field selection table
		final Composite partner = new Composite(sashForm, SWT.NONE);
		partner.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		fieldsTable = (Table) ControlFactory.TABLE_MULTI_SELECT.createWidget(partner);
		final TableColumn columnFieldCol = new TableColumn(fieldsTable, SWT.NONE);
		columnFieldCol.setText("Field");
		final TableColumn columnIndexTypeCol = new TableColumn(fieldsTable, SWT.NONE);
		columnIndexTypeCol.setText("Index Type");
		// use a layout which forces columns to follow the table's width
		final TableColumnLayout layout = new TableColumnLayout();
		// The columns split the table width 6:4 between field name and index type.
		layout.setColumnData(columnFieldCol, new ColumnWeightData(6));
		layout.setColumnData(columnIndexTypeCol, new ColumnWeightData(4));
		partner.setLayout(layout);
		columnsViewer = new FocusableTableViewer(fieldsTable);
		final TableViewerColumn cnameCol = new TableViewerColumn(columnsViewer, columnFieldCol);
		final TableViewerColumn ctypeCol = new TableViewerColumn(columnsViewer, columnIndexTypeCol);
		cnameCol.setLabelProvider(new FieldLabelProvider(this));
		ctypeCol.setLabelProvider(new IndexTypeLabelProvider(this));
		// After each selection settles, the model saves its own state.
		columnsViewer.addPostSelectionChangedListener(e -> index.saveState());
		// set up field editing
		cnameCol.setEditingSupport(new NameCellEditor(columnsViewer));
		// An edit to "ascending" stores 1, "descending" stores -1, and any other choice is stored
		// as the string itself. A change into or out of "text" adds or removes that field's weight
		// entry, so the weights table follows the text fields.
		ctypeCol.setEditingSupport(new IndexTypeEditingSupport(columnsViewer, (BiConsumer<DocumentField, String>) (documentField, value) -> {
			final Object orig = documentField.getValue();
			if (value.equals("ascending")) documentField.setValue(1);
			else if (value.equals("descending")) documentField.setValue(-1);
			else documentField.setValue(value);
			if ((orig.equals("text")) && (!value.equals("text"))) {
				index.removeWeightField(documentField.getPath());
				refreshWeights();
			} else if ((!orig.equals("text")) && (value.equals("text"))) {
				index.setWeight(documentField.getPath());
				refreshWeights();
			}
		}));
		// activate cell editors through the focus cell manager
		TableViewerFocusCellManager focusCellManager =
				new TableViewerFocusCellManager(columnsViewer, new FocusCellPainter(columnsViewer));
		columnsViewer.setFocusCellManager(focusCellManager);
		ColumnViewerEditorActivationFilter actSupport =
			new ColumnViewerEditorActivationFilter(columnsViewer);
		// Cell editing is driven by the focus cell manager and the activation filter, which allows
		// keyboard movement between cells.
		TableViewerEditor.create(columnsViewer, focusCellManager, actSupport, 40);
		// Each element of the model's field list becomes one row.
		columnsViewer.setContentProvider(new ArrayContentProvider());
		columnsViewer.setInput(index.getFieldList());
		// context menu
		final Menu fieldsMenu = new Menu(fieldsTable);
		fieldsTable.setMenu(fieldsMenu);
		fieldsMenu.addMenuListener(new FieldsMenuListener(this, fieldsMenu));
		fieldsTable.addKeyListener(new FieldsKeyListener(this));
		fieldsTable.addFocusListener(focusListener);

		// set up the columnsViewer as a drag source and drop target.
		int operations = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT;
		// Drag and drop carries plain text; the listeners given below turn it into field changes.
		Transfer []transferTypes = new Transfer[] { TextTransfer.getInstance() };

		columnsViewer.addDragSupport(operations, transferTypes, new FieldsDragListener(this));
		columnsViewer.addDropSupport(operations, transferTypes, new FieldsDropListener(this, columnsViewer));

		// button bar at right of table
		Composite buttonBar = new Composite(sashForm, SWT.NONE);
		buttonBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).create());
		buttonBar.setLayout(LayoutBuilder.fillDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0, 0).margins(0,0).create());
		addFieldButton = new Button(buttonBar, SWT.PUSH);
		addFieldButton.setText("Add Field(s)...");
		addFieldButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		addFieldButton.setAlignment(SWT.CENTER);
		addFieldButton.addSelectionListener(new AddFieldListener(this));
		removeFieldButton = new Button(buttonBar, SWT.PUSH);
		removeFieldButton.setText("Remove Field");
		removeFieldButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		removeFieldButton.setAlignment(SWT.CENTER);
		removeFieldButton.addSelectionListener(new RemoveFieldListener(this));
		moveFieldUpButton = new Button(buttonBar, SWT.PUSH);
		moveFieldUpButton.setText("Move Up");
		moveFieldUpButton.setAlignment(SWT.CENTER);
		moveFieldUpButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		moveFieldUpButton.addSelectionListener(new MoveFieldUpListener(this));
		moveFieldDownButton = new Button(buttonBar, SWT.PUSH);
		moveFieldDownButton.setText("Move Down");
		moveFieldDownButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		moveFieldDownButton.setAlignment(SWT.CENTER);
		moveFieldDownButton.addSelectionListener(new MoveFieldDownListener(this));
	}

	/**
	 * With exactly one weight field the viewer input is set again to the model's weight
	 * collection; for any other size the current input is refreshed with labels updated. Every
	 * change to weights calls this.
	 */
	protected void refreshWeights() {
		final Collection weightFields = index.getWeightFields();
		if (weightFields.size() == 1) {
			weightsViewer.setInput(weightFields);
		} else {
			weightsViewer.refresh(true);
		}
	}

	/**
	 * Create and configure the weights table widget and buttons.
	 */
	protected void buildWeightsTable(Composite parent) {
		// composite to hold table and buttons
		Composite form = new Composite(parent, SWT.NONE);
		// Same layout as the fields table: the table on the left, a button column on the right,
		// and columns split 6:4.
		form.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		form.setLayout(DialogFactory.gridLayout(2));
		// weights selection table
		final Composite partner = new Composite(form, SWT.NONE);
		partner.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		weightsTable = (Table) ControlFactory.TABLE_MULTI_SELECT.createWidget(partner);
		final TableColumn columnFieldCol = new TableColumn(weightsTable, SWT.NONE);
		columnFieldCol.setText("Field");
		final TableColumn columnWeightCol = new TableColumn(weightsTable, SWT.NONE);
		columnWeightCol.setText("Weight");
		// use a layout which forces columns to follow the table's width
		final TableColumnLayout layout = new TableColumnLayout();
		layout.setColumnData(columnFieldCol, new ColumnWeightData(6));
		layout.setColumnData(columnWeightCol, new ColumnWeightData(4));
		partner.setLayout(layout);
		weightsViewer = new FocusableTableViewer(weightsTable);
		final TableViewerColumn nameCol = new TableViewerColumn(weightsViewer, columnFieldCol);
		final TableViewerColumn valueCol = new TableViewerColumn(weightsViewer, columnWeightCol);
		nameCol.setLabelProvider(new WeightNameLabelProvider(this));
		valueCol.setLabelProvider(new WeightValueLabelProvider(this));
		// set editor
		valueCol.setEditingSupport(new WeightEditingSupport(weightsViewer));
		// activate cell editors through the focus cell manager
		TableViewerFocusCellManager focusCellManager =
									new TableViewerFocusCellManager(weightsViewer, new FocusCellPainter(weightsViewer));
		weightsViewer.setFocusCellManager(focusCellManager);
		ColumnViewerEditorActivationFilter actSupport =
			new ColumnViewerEditorActivationFilter(weightsViewer);
		TableViewerEditor.create(weightsViewer, focusCellManager, actSupport, 40);
		weightsViewer.setContentProvider(new ArrayContentProvider());
		// Bound to the weight collection of the current model; populateFields binds it again after
		// load replaces the model.
		weightsViewer.setInput(index.getWeightFields());
		weightsTable.addFocusListener(focusListener);
		weightsTable.addKeyListener(new WeightsKeyListener(this));
		// context menu
		final Menu weightsMenu = new Menu(weightsTable);
		weightsTable.setMenu(weightsMenu);
		weightsMenu.addMenuListener(new WeightsMenuListener(this, weightsMenu));
		// button bar at right of table
		Composite buttonBar = new Composite(form, SWT.NONE);
		buttonBar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, true).create());
		buttonBar.setLayout(LayoutBuilder.fillDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0, 0).margins(0,0).create());
		weightAddButton = new Button(buttonBar, SWT.PUSH);
		weightAddButton.setText("Add Weight(s)...");
		weightAddButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		weightAddButton.setAlignment(SWT.CENTER);
		weightAddButton.addSelectionListener(new AddWeightListener(this));
		weightRemoveButton = new Button(buttonBar, SWT.PUSH);
		weightRemoveButton.setText("Remove Weight");
		weightRemoveButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		weightRemoveButton.setAlignment(SWT.CENTER);
		weightRemoveButton.addSelectionListener(new RemoveWeightListener(this));
		weightMoveUpButton = new Button(buttonBar, SWT.PUSH);
		weightMoveUpButton.setText("Move Up");
		weightMoveUpButton.setAlignment(SWT.CENTER);
		weightMoveUpButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		weightMoveUpButton.addSelectionListener(new MoveWeightUpListener(this));
		weightMoveDownButton = new Button(buttonBar, SWT.PUSH);
		weightMoveDownButton.setText("Move Down");
		weightMoveDownButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		weightMoveDownButton.setAlignment(SWT.CENTER);
		weightMoveDownButton.addSelectionListener(new IndexDataRemoveListener(this));
	}

	/**
	 * Build a grid which includes the widgets for configuring index options.
	 */
	protected void buildOptionsTab(Composite parent) {
		// Group of four columns: the unique and sparse cells sit side by side, and the expire row
		// spans all four columns with the background option at its right.
		Group optionsGroup = new Group(parent, SWT.SHADOW_NONE);
		optionsGroup.setText("Index Options");
		optionsGroup.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		optionsGroup.setLayout(LayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).spacing(20, 5).create());
		IndexComposite colDecorator = new IndexComposite(this, optionsGroup, SWT.NONE);
		colDecorator.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		colDecorator.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(2, 5).extendedMargins(0, 0, 0, 0)
						.margins(0,0).create());
		uniqueButton = Widgets.createCheckBox(colDecorator);
		uniqueButton.setText("Unique");
		uniqueButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		uniqueButton.addSelectionListener(new IndexFilterApplyListener(this));
		uniqueButton.addFocusListener(focusListener);
		uniqueButton.addSelectionListener(selectionListener);
		setWidgetId(uniqueButton, "unique");
		Widgets.createHelpIcon(colDecorator,
            "Set this if you want to create a unique index."
            + "\n\nA unique index will prevent the insertion of documents where the index "
            + "key(s) match(es) an already existing value in the collection."
            + "\n\nThe unique constraint is often combined with the sparse option.", 400);
		IndexComposite colDecorator2 = new IndexComposite(this, optionsGroup, SWT.NONE);
		colDecorator2.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
		colDecorator2.setLayout(DialogFactory.gridLayout(2));
		sparseButton = Widgets.createCheckBox(colDecorator2);
		sparseButton.setText("Sparse");
		sparseButton.addSelectionListener(new SparseOptionListener(this));
		sparseButton.addFocusListener(focusListener);
		sparseButton.addSelectionListener(selectionListener);
		setWidgetId(sparseButton, "sparse");
		Widgets.createHelpIcon(colDecorator2,
            "Set this if you want to create a sparse index."
            + "\n\nSparse indexes omit references to documents that do not include the indexed field."
            + "\n\nFor fields that are only present in some documents, sparse indexes may" +
            		" provide significant space savings.", 400);
		IndexComposite expireDecorator = new IndexComposite(this, optionsGroup, SWT.NONE);
		expireDecorator.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).span(4, 1).grab(true, false).create());
		expireDecorator.setLayout(DialogFactory.gridLayout(5));
		expireButton = Widgets.createCheckBox(expireDecorator);
		expireButton.setText("Expire After");
		expireButton.addFocusListener(focusListener);
		expireButton.addSelectionListener(new ExpireAfterListener(this));
		expireButton.addFocusListener(focusListener);
		expireButton.addSelectionListener(selectionListener);
		setWidgetId(expireButton, "expire");
		expireSecondsText = (Text) ControlFactory.FLAT_TABLE.createWidget(expireDecorator);
		// The seconds box is five scaled line heights wide.
		expireSecondsText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(false, false)
				.hint(Widgets.scale(expireSecondsText.getLineHeight()) * 5, -1).create());
		expireSecondsText.addFocusListener(focusListener);
		// Each edit stores the parsed seconds as a Long. Empty or non-numeric text such as "10s",
		// and values beyond the long range, fail to parse and set the option to null.
		expireSecondsText.addModifyListener(e -> {
			try {
				final long value = Long.parseLong(expireSecondsText.getText());
				index.setExpireAfterSeconds(Long.valueOf(value));
			} catch (NumberFormatException nfe) {
				index.setExpireAfterSeconds((Long) null);
			}
		});
		expireSecondsText.addFocusListener(focusListener);
		// The box stays disabled until Expire After is checked; setExpireEnabled and setEditable
		// keep the box tied to the checkbox.
		expireSecondsText.setEnabled(false);
		setWidgetId(expireSecondsText, "expireSeconds");
		secondsLabel = new Label(expireDecorator, SWT.NONE);
		secondsLabel.setText("Seconds");
		Widgets.createHelpIcon(expireDecorator,
     "TTL indexes are special indexes that MongoDB can use to automatically remove " +
     "documents from a collection after a certain amount of time."
     + "\n\nSpecify the time to live in seconds that documents should remain in the " +
     "collection for."
     + "\n\nThe indexed field must be a date type.", 400);
		IndexComposite backgroundOuter = new IndexComposite(this, expireDecorator, SWT.NONE);
		backgroundOuter.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		backgroundOuter.setLayout(DialogFactory.gridLayout(1));
		IndexComposite backgroundDecorator = new IndexComposite(this, backgroundOuter, SWT.NONE);
		backgroundDecorator.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(true, false).create());
		backgroundDecorator.setLayout(DialogFactory.gridLayout(2));
		backgroundButton = Widgets.createCheckBox(backgroundDecorator);
		backgroundButton.setText("Create In Background");
		backgroundButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
		backgroundButton.addSelectionListener(new IndexOptionListener(this));
		backgroundButton.addFocusListener(focusListener);
		backgroundButton.addSelectionListener(selectionListener);
		setWidgetId(backgroundButton, "background");
		Widgets.createHelpIcon(backgroundDecorator,
            "Set this if you want to create the index in the background."
            + "\n\nBy default, MongoDB builds indexes in the foreground, which prevents all "
            + "read and write operations to the database while the index builds. Background "
            + "index construction allows read and write operations to continue while building "
            + "the index."
            + "\n\nBackground index builds take longer to complete and result in an index that "
            + "is initially larger, or less compact, than an index built in the foreground. "
            + "Over time, the compactness of indexes built in the background will approach "
            + "foreground-built indexes.", 400);
	}

	/**
	 * Sets the checkbox and makes the seconds box follow it.
	 */
	private void setExpireEnabled(boolean enabled) {
		expireButton.setSelection(enabled);
		expireSecondsText.setEnabled(expireButton.getSelection());
	}

	/**
	 * Puts an indeterminate progress bar 150 pixels wide in place of the status icon. Each of the
	 * three status methods disposes the previous icon first so the holder keeps one icon;
	 * buildStatusBar must have created the first one.
	 */
	final void showProgress() {
		statusIcon.dispose();
		final ProgressBar bar = new ProgressBar(statusIconHolder, SWT.HORIZONTAL | SWT.INDETERMINATE);
		bar.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(150, SWT.DEFAULT).grab(false, false).create());
		statusIcon = bar;
		statusComposite.layout(true, true);
	}

	/**
	 * Puts the tick image in place of the status icon.
	 */
	private void showSuccess() {
		statusIcon.dispose();
		Label label = new Label(statusIconHolder, SWT.NONE);
		label.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/tick.png"));
		statusIcon = label;
		statusComposite.layout(true, true);
	}

	/**
	 * Puts the error image in place of the status icon.
	 */
	private void showFailure() {
		statusIcon.dispose();
		Label label = new Label(statusIconHolder, SWT.NONE);
		label.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/error.png"));
		statusIcon = label;
		statusComposite.layout(true, true);
	}

	/**
	 * One validate button followed by a filler label that takes up the remaining width.
	 */
	protected void buildPartialValidateRow(Composite partner) {
		Composite comp = new Composite(partner, SWT.NONE);
		comp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		comp.setLayout(LayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).create());
		final Button validatePartialButton = new Button(comp, SWT.PUSH);
		validatePartialButton.setText("Validate JSON");
		validatePartialButton.addFocusListener(focusListener);
		validatePartialButton.addSelectionListener(new PartialFilterValidateListener(this));
		// filler
		new Label(comp, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
	}

	/**
	 * Validate and revert buttons followed by a filler label.
	 */
	protected void buildOptionsValidateRow(Composite partner) {
		Composite comp = new Composite(partner, SWT.NONE);
		comp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		comp.setLayout(LayoutBuilder.fillDefaults().numColumns(4).equalWidth(false).create());
		final Button validateButton = new Button(comp, SWT.PUSH);
		validateButton.setText("Validate JSON");
		validateButton.addFocusListener(focusListener);
		validateButton.addSelectionListener(new JsonValidateListener(this));
		revertButton = new Button(comp, SWT.PUSH);
		revertButton.setText("Revert Manual Changes");
		revertButton.addFocusListener(new IndexNameFocusListener(this));
		revertButton.addSelectionListener(new IndexCreateListener(this));
		// filler
		new Label(comp, SWT.NONE).setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
	}

	/**
	 * Exports the model's fields and options as multi-line JSON into the two editors and records
	 * those texts as the clean snapshot for isDirty.
	 */
	protected void loadJsonEditors() {
		ExportTool xp = AppContext.getInstance().getDocumentTools().getExportTool();
		final String fields = xp.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).export(index.getFields2()).text;
		final String options = xp.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).export(index.getOptions()).text;
		fieldsEditor.setText(fields);
		optionsEditor.setText(options);
		savedFieldsText = fields;
		savedOptionsText = options;
	}

	/**
	 * Shows the partial filter held in the options. If the key is missing or is not an object
	 * field, the checkbox is cleared and the editor disabled, with its text left as it was.
	 * Otherwise the field is wrapped in a document and shown as JSON.
	 */
	protected void loadPartialFilter() {
		ExportTool xp = AppContext.getInstance().getDocumentTools().getExportTool();
		final DocumentField f0 = index.getOptions().getField(PARTIAL_FILTER_KEY);
		if (!(f0 instanceof ArrayField2)) {
			partialCheck.setSelection(false);
			filterEditor.setEnabled(false);
		} else {
			partialCheck.setSelection(true);
			filterEditor.setEnabled(true);
			final Document2 f = new Document2((ArrayField2) f0);
			final String json = xp.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).export(f).text;
			filterEditor.setText(json);
		}
	}

	/**
	 * Asks before dropping and rebuilding; only the first button, index 0, returns true, so Cancel
	 * or any other result gives false.
	 */
	protected boolean confirmModify() {
		String[] buttons = { "Drop and Re-create Index", "Cancel" };
		return DialogUtils.open(getShell(), "Modify Index",
				"MongoDB indices cannot be modified directly."
				+ "\n\nTo modify an existing index, the index needs to be first dropped and then rebuilt from scratch."
				+ "\n\nCaution: If the index build then fails, the original index will still have been dropped."
				+ "\n\nDo you want to proceed?",
				5, buttons, 0) == 0;
	}

	/**
	 * Status bar with an icon holder on the left, which starts with an empty label, and a text
	 * label that grows. That first label must exist before showProgress, showSuccess or
	 * showFailure dispose it.
	 */
	protected Composite buildStatusBar(Composite comp) {
		statusComposite = new Composite(comp, SWT.BORDER);
		statusComposite.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
		statusComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).spacing(5, 0).margins(0, 0).extendedMargins(3, 3, 2, 2).create());
        statusIconHolder = new Composite(statusComposite, SWT.NONE);
        statusIconHolder.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
        statusIconHolder.setLayout(DialogFactory.gridLayout(1));
		statusIcon = new Label(statusIconHolder, SWT.NONE);
		statusLabel = new Label(statusComposite, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, false).create());
		return statusComposite;
	}

	/**
	 * Builds the Partial tab: checkbox, note label, filter editor seeded with an empty object, and
	 * a validate row; setTarget fills in the note text.
	 */
	private Composite buildPartialTab(Composite parent) {
        final Composite topPanel = new Composite(parent, SWT.NONE);
        topPanel.setLayout(LayoutBuilder.fillDefaults().numColumns(1).create());
		partialCheck = Widgets.createCheckBox(topPanel);
		partialCheck.setText("Create partial index");
		partialCheck.addSelectionListener(new PartialIndexListener(this));
		partialCheck.addFocusListener(focusListener);
		partialCheck.addSelectionListener(selectionListener);
		partialNoteLabel = new Label(topPanel, SWT.WRAP);
		partialNoteLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
        final Label filterLabel = new Label(topPanel, SWT.NONE);
        filterLabel.setText("Filter Expression:");
		filterEditor = new SourceEditor(topPanel, SWT.BORDER,
										EditorLanguage.JAVA_JSON, 6);
		filterEditor.addEditorFocusListener(focusListener);
		filterEditor.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		filterEditor.setText("{\n}");
		buildPartialValidateRow(topPanel);
		return topPanel;
	}

	/**
	 * True when either JSON editor differs from its snapshot. Before any snapshot exists the saved
	 * texts are null, and String.equals(null) is false, so the editors count as dirty.
	 */
	final boolean isDirty() {
		return !optionsEditor.getText().equals(savedOptionsText)
				|| !fieldsEditor.getText().equals(savedFieldsText);
	}

	/**
	 * Two stacked editors that both grow, fields first and options second, followed by the
	 * validate and revert row.
	 */
	private Composite buildJsonTab(Composite parent) {
		final Composite p = new Composite(parent, SWT.NONE);
		p.setLayout(LayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).create());
		new Label(p, SWT.NONE).setText("Fields:");
		fieldsEditor = new SourceEditor(p, SWT.BORDER,
										EditorLanguage.JAVA_JSON, 6);
		fieldsEditor.addEditorFocusListener(focusListener);
		fieldsEditor.addEditorModifyListener(new IndexEnableModifyListener(this));
		fieldsEditor.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		setWidgetId(fieldsEditor, "fieldsEditor");
		new Label(p, SWT.NONE).setText("Index Options:");
		optionsEditor = new SourceEditor(p, SWT.BORDER,
										 EditorLanguage.JAVA_JSON, 6);
		optionsEditor.addEditorFocusListener(focusListener);
		optionsEditor.addEditorModifyListener(new IndexEnableModifyListener2(this));
		optionsEditor.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		setWidgetId(optionsEditor, "optionsEditor");
		buildOptionsValidateRow(p);
		return p;
	}

	/**
	 * Enable or disable the editing controls.
	 */
	final void setEditable(boolean enabled) {
		createButton.setEnabled(enabled);
		nameText.setEnabled(enabled);
		fieldsTable.setEnabled(enabled);
		uniqueButton.setEnabled(enabled);
		sparseButton.setEnabled(enabled);
		expireButton.setEnabled(enabled);
		// The seconds box also needs Expire After checked; enabled true with the box unchecked
		// still leaves it disabled.
		expireSecondsText.setEnabled(enabled && expireButton.getSelection());
		secondsLabel.setEnabled(enabled);
		backgroundButton.setEnabled(enabled);
		addFieldButton.setEnabled(enabled);
		removeFieldButton.setEnabled(enabled);
		moveFieldUpButton.setEnabled(enabled);
		moveFieldDownButton.setEnabled(enabled);
		languageCombo.setEnabled(enabled);
		languageOverrideText.setEnabled(enabled);
		weightsTable.setEnabled(enabled);
		weightAddButton.setEnabled(enabled);
		weightRemoveButton.setEnabled(enabled);
		weightMoveUpButton.setEnabled(enabled);
		weightMoveDownButton.setEnabled(enabled);
		lowerBoundText.setEnabled(enabled);
		upperBoundText.setEnabled(enabled);
		bitPrecisionText.setEnabled(enabled);
		sphereVersionCombo.setEnabled(enabled);
		bucketSizeText.setEnabled(enabled);
	}

	/**
	 * Adds a field with the given index type unless the model already has one of that name, in
	 * which case nothing changes. A text field other than the $** wildcard also gets a weight
	 * entry if it has none: adding "title" as text adds a weight for "title", while "$**" as text
	 * adds none.
	 */
	final void setFieldType(String fieldName, String newType) {
		if (index.hasField(fieldName)) return;
		index.addField(fieldName, newType);
		if ((newType.equals("text")) && (!fieldName.equals(ALL_FIELDS_WILDCARD)) && (!index.hasWeight(fieldName))) {
			index.setWeight(fieldName);
			refreshWeights();
		}
		columnsViewer.refresh(true);
	}

	/**
	 * Removes the first selected row from the index fields, and removes its weight first when it
	 * is a text field. Other selected rows stay; an empty selection or a row without a field does
	 * nothing.
	 */
	final void applySelectedField() {
        final TableItem[] sel = fieldsTable.getSelection();
		if ((sel != null) && (sel.length != 0) && (sel[0].getData() instanceof DocumentField)) {
            final DocumentField documentField = (DocumentField) sel[0].getData();
			if ("text".equals(documentField.getValue())) {
				index.removeWeightField(documentField.getPath());
				refreshWeights();
			}
			index.removeField(documentField);
			columnsViewer.refresh(true);
		}
	}

	/**
	 * Removes only the first selected weight; an empty selection or a row without a field does
	 * nothing.
	 */
	final void removeSelectedWeight() {
        final TableItem[] sel = weightsTable.getSelection();
		if ((sel != null) && (sel.length != 0) && (sel[0].getData() instanceof DocumentField)) {
			index.removeWeight((DocumentField) sel[0].getData());
			refreshWeights();
		}
	}

	/**
	 * Update this editor to reflect the provided index.
	 * 
	 * @param idx
	 *            - index definition
	 */
	public void load(IndexInfo idx) {
		index = idx;
        final Object name = idx.getName();
		// A null name leaves originalName and the bar's index text as they were.
		if (name != null) {
			originalName = name.toString();
			connectionBar.setIndex(name.toString());
		}
		populateFields();
		setEditable(true);
		connectionBar.layout(true, true);
		saveState();
	}

	/**
	 * A null value shows as an empty field.
	 */
	private static void setTextOrEmpty(Text text, Object value) {
		if (value != null) {
			text.setText(value.toString());
		} else {
			text.setText("");
		}
	}

	/**
	 * Update all UI fields from the index definition.
	 */
	private void populateFields() {
		// Setting text on an SWT Text fires its modify listeners, so several fields below write
		// their parsed values back into the model while they are filled.
		setTextOrEmpty(nameText, index.getName());
		columnsViewer.setInput(index.getFieldList());
		uniqueButton.setSelection(Boolean.TRUE.equals(index.getUnique()));
		sparseButton.setSelection(Boolean.TRUE.equals(index.getSparse()));
        final Object expireAfterSeconds = index.getExpireAfterSeconds();
		// A Number is shown through intValue; a string such as "3600" is parsed and shown as 3600;
		// text that does not parse, or a missing value, unchecks Expire After and clears the box.
		if (expireAfterSeconds instanceof Number) {
            final Number secs = (Number) index.getExpireAfterSeconds();
			setExpireEnabled(true);
			expireSecondsText.setText(Long.toString(secs.intValue()));
		} else if (expireAfterSeconds != null) {
			try {
                final int secs = Integer.parseInt(expireAfterSeconds.toString());
				setExpireEnabled(true);
				expireSecondsText.setText(Long.toString(secs));
			} catch (Exception xe) {
				setExpireEnabled(false);
				expireSecondsText.setText("");
			}
		} else {
			setExpireEnabled(false);
			expireSecondsText.setText("");
		}
		backgroundButton.setSelection(Boolean.TRUE.equals(index.getBackground()));
		languageCombo.setText("");
		// match either the language code or the lower-cased display name
        final Object defaultLanguage = index.getDefaultLanguage();
        if (defaultLanguage != null) {
            languageCombo.deselectAll();
            for (int i = 0; i < IndexInfo.LANGUAGES.length; i++) {
                final Pair<String, String> lang = IndexInfo.LANGUAGES[i];
                if (lang.getFirst().equals(defaultLanguage) || lang.getSecond().toLowerCase().equals(defaultLanguage)) {
                    languageCombo.setText(index.getDefaultLanguage().toString());
                    // Index i+1 skips the "(default)" entry; if nothing matches, the combo is left
                    // with no selection.
                    languageCombo.select(i + 1);
                    break;
                }
            }
        } else {
            languageCombo.select(0);
        }
		setTextOrEmpty(languageOverrideText, index.getLanguageOverride());
        // Versions 1 and 2 select the item of the same number, e.g. 2 selects "Version 2" at index
        // 2. Version 3 is selected only on a server at 3.2 or later that has item 3. Any other
        // value leaves no selection, and null selects "(default)".
        versionCombo.setText("");
        final Object textIndexVersion = index.getTextIndexVersion();
        if (textIndexVersion == null) {
			versionCombo.select(0);
        } else if (new Integer(1).equals(textIndexVersion) || new Integer(2).equals(textIndexVersion)) {
			versionCombo.select((Integer) textIndexVersion);
		} else if (new Integer(3).equals(textIndexVersion) && getConnection().isSupportedVersion(3, 2) && versionCombo.getItemCount() > 3) {
			versionCombo.select(((Integer) textIndexVersion).intValue());
		} else {
			versionCombo.deselectAll();
		}
		weightsViewer.setInput(index.getWeightFields());
		setTextOrEmpty(lowerBoundText, index.getMin());
		setTextOrEmpty(upperBoundText, index.getMax());
		setTextOrEmpty(bitPrecisionText, index.getBits());
		// same as textIndexVersion
		sphereVersionCombo.setText("");
        final Object sphereIndexVersion = index.getSphereIndexVersion();
        if (sphereIndexVersion == null) {
			sphereVersionCombo.select(0);
        } else if (new Integer(1).equals(sphereIndexVersion) || new Integer(2).equals(sphereIndexVersion)) {
			sphereVersionCombo.select((Integer) sphereIndexVersion);
		} else if (new Integer(3).equals(sphereIndexVersion) && getConnection().isSupportedVersion(3, 2) && sphereVersionCombo.getItemCount() > 3) {
			sphereVersionCombo.select(((Integer) sphereIndexVersion).intValue());
		} else {
			sphereVersionCombo.deselectAll();
		}
		// The sphere version above follows the same mapping as the text index version.
		setTextOrEmpty(bucketSizeText, index.getBucketSize());
		// A collation object in the options is converted to a BasicDBObject for the panel;
		// otherwise the panel is given null.
		collationEditor.ifPresent((Consumer<CollationPanel>) editor -> {
			final DocumentField collationDoc = index.getOptions().getField("collation");
			if (collationDoc instanceof ArrayField2) {
				editor.setCollation(
						(BasicDBObject)
							DbObjectConverter.toDbObject((ArrayField2) collationDoc));
			} else {
				editor.setCollation(null);
			}
		});
	}

	/**
	 * Update UI as index build is completed successfully.
	 * 
	 * @param idxName
	 *            - name of newly built index
	 */
	public void showCreated(String idxName) {
		// A result that arrives after the editor is disposed touches no widgets.
		if (isDisposed()) return;
		setEditable(true);
		nameText.setText(idxName);
		createButton.setText(RECREATE_INDEX_TEXT);
		nameComposite.layout();
		statusLabel.setText("Index built successfully");
		showSuccess();
		// update connectionBar and title bar text
		connectionBar.setIndex(idxName);
		connectionBar.layout(true, true);
		final CTabItem item = FolderComposite.getTabItem(this);
		// The surrounding tab's title is changed only when the tab item is found.
		if (item != null) item.setText("Modify Index: " + idxName);
		// From now on the next build re-creates this index under its new name.
		isAddNew = false;
		originalName = idxName;
	}

	/**
	 * Update UI that the index build failed.
	 * 
	 * @param throwable
	 *            - error that caused the failure
	 */
	public void onCreateFailed(Throwable throwable) {
		// Same disposed guard as showCreated; otherwise it shows the error, enables editing again
		// and marks the status as failed.
		if (isDisposed()) return;
		DialogUtils.showError(getShell(), "Index Creation Error", throwable);
		setEditable(true);
		statusLabel.setText("Index build failed");
		showFailure();
	}

	/**
	 * Obtain the JSON from the editors, and parse it into the options and index definition.
	 */
	final Pair parseDefinitions() {
        // Fields are parsed first. On failure the dialog names the line and column, the caret
        // moves to the error offset, and (null, null) is returned. An options failure returns
        // (fields, null), and success returns both; applyJsonEditors depends on this pattern of
        // nulls.
        Document2 fields;
		try {
			fields = appWindow.getDocumentTools().parseJson(fieldsEditor.getText());
		} catch (JsonParseException jpe) {
			DialogUtils.openInformation(getShell(), "JSON Validation",
										"Fields definition contains invalid JSON:\n\n" +
										jpe.getMessage() +
										" at line " + jpe.getLine() + ", col " + jpe.getColumn());
			fieldsEditor.setSelection(jpe.getOffset(), jpe.getOffset());
			return new Pair(null, null);
		}
		// now validate the options
        Document2 options;
		try {
			options = appWindow.getDocumentTools().parseJson(optionsEditor.getText());
		} catch (JsonParseException jpe) {
			DialogUtils.openInformation(getShell(), "JSON Validation",
										"Options definition contains invalid JSON:\n\n" +
										jpe.getMessage() +
										" at line " + jpe.getLine() + ", col " + jpe.getColumn());
			optionsEditor.setSelection(jpe.getOffset(), jpe.getOffset());
			return new Pair(fields, null);
		}
		return new Pair(fields, options);
	}

	/**
	 * Invalid JSON shows the error, places the caret at the error offset and returns null;
	 * applyPartialFilter treats null as failure.
	 */
	final Document2 parsePartialFilter() {
		try {
			return appWindow.getDocumentTools().parseJson(filterEditor.getText());
		} catch (JsonParseException jpe) {
			DialogUtils.openInformation(getShell(), "JSON Validation",
										"Partial filter expression contains invalid JSON:\n\n" +
										jpe.getMessage() +
										" at line " + jpe.getLine() + ", col " + jpe.getColumn());
			filterEditor.setSelection(jpe.getOffset(), jpe.getOffset());
			return null;
		}
	}

	protected String getUserName() {
		String result = ""; //$NON-NLS-1$
		// Returns an empty string when there is no connection or no credential.
		if (getConnection() != null && getConnection().getCredential() != null) result = getConnection().getCredential().getName();
		return result;
	}

	/**
	 * Starts a schema scan of the collection; the result is delivered to {@link #schemaScanDone}.
	 */
	void runSchemaScan() {
		// Scans the collection named by getLabel in getDatabase with the app's scan settings; this
		// editor is the listener that receives the result.
		final SchemaScanner scan =
				new SchemaScanner();
		scan.scan(getConnection(), getDatabase(), getLabel(),
									  AppSettings.getInstance().getScanSettings(), this);
	}

	/**
	 * Called when the schema scan has finished; hands the resulting field tree to the UI thread.
	 */
	@Override
	public void schemaScanDone(Document2 schemaRoot, boolean newdb) {
		if (isDisposed()) {
			return;
		}
		// SWT widgets may be touched only on the UI thread, so asyncExec hands the field tree to
		// that thread whatever thread calls this method.
		getDisplay().asyncExec(new AddAllTextFieldsTask(this, schemaRoot));
	}

	@Override
	public String getDatabase() {
		return database;
	}

	@Override
	public String getLabel() {
		// The collection serves as the label for the schema scan and the colour lookup.
		return collection;
	}

	@Override
	public Color getColor() {
		// Looks up the colour under "$System" for system collections and "$Collections" otherwise.
		// A blank index name in the connection bar looks up by database, folder and collection; a
		// non-blank one also passes the index name. Without a connection the result is null.
		if (this.getConnection() != null) {
			final String indexName = connectionBar.getIndex().trim();
            final String folder = Connection3.isSystemCollection(getDatabase(), getLabel()) ? "$System" : "$Collections";
			if (indexName.isEmpty()) {
				return this.getConnection().getColorSettings().getColor(getDatabase(),
						folder, getLabel());
			} else {
				return this.getConnection().getColorSettings().getColor(getDatabase(),
						folder, getLabel(), indexName);
			}

		} else {
			return null;
		}

	}

	// tab interface
	@Override
	public void resetTabLevel() {
		tabLevel = TabLevel.TOP_LEVEL_TAB;
	}

	@Override
	public boolean handleTraversePrevious() {
		if (isDisposed()) {
			return false;
		}
		// At the top level the key is left to the caller by returning false; at the STAGES level
		// the tab folder is paged and the key is reported handled.
		if (tabLevel == TabLevel.TOP_LEVEL_TAB) {
			return false;
		}	
		if (tabLevel == TabLevel.STAGES) {
			tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
		}
		return true;
	}

	@Override
	public boolean handleTraverseNext() {
		if (isDisposed()) {
			return false;
		}
		// Same rule as handleTraversePrevious: false at the top level, and at STAGES the folder is
		// paged and true returned.
		if (tabLevel == TabLevel.TOP_LEVEL_TAB) {
			return false;
		}	
		if (tabLevel == TabLevel.STAGES) {
			tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
		}
		return true;
	}


	public final IndexTabType buildState() {
		// Gathers what the package constructor needs to restore the tab: base tab and connection
		// state, the connection bar, the model, the collation panel when present, and the restore
		// keys.
		final IndexTabType tab = new IndexTabType();
		saveTabState(tab);
		saveConnectionState(tab);
		saveConnection(tab);
		saveIndex(tab);
		if (collationEditor.isPresent()) {
			tab.addState((Stateful) collationEditor.get());
		}
		// folderIndex, isAddNew and originalName are always written; database and collection only
		// when they are non-null.
		tab.set("folderIndex", tabFolder.getSelectionIndex());
		tab.set("isAddNew", isAddNew);
		if (database != null) tab.set("database", database);
		if (collection != null) tab.set("collection", collection);
		tab.set("originalName", originalName);
		return tab;
	}

	private void saveConnection(IndexTabType tab) {
		tab.addState(connectionBar);
	}

	private void saveIndex(IndexTabType tab) {
		tab.addState(index);
	}


	@Override
	public State getState() {
		// Each call builds a new snapshot through buildState.
		return buildState();
	}

}
