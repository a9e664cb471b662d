/*
 * Builds and runs a modal dialog that edits a ComparisonConfig for comparing a source and a target
 * collection. The dialog has four tabs: match fields, compare options, filter and projection. The
 * constructor rebuilds the config's match, compare and ignored field entries into three
 * dialog-owned FieldLists. The table viewers show and edit those lists through providers, editing
 * supports and listeners, most of which are given this dialog. populateFields fills the filter and
 * projection editors and the header labels from the config. okPressed checks the JSON, the
 * projection's _id handling and the field lists in a deferred UI task, then writes the settings
 * into the config; a failed check returns early and leaves the dialog open.
 */
package t3.compare.dialog;

import com.google.common.base.Strings;
import com.mongodb.BasicDBObject;

import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import t3.compare.core.ComparisonConfig;
import t3.compare.core.CompareMode;
import t3.compare.core.FieldList;
import t3.compare.model.FieldSpec;
import t3.compare.model.FieldType2;
import app.utils.Platform;
import t3.utils.bson2.JsonParser2;
import t3.utils.connman.Connection2;
import app.utils.docsview.FocusCellPainter;
import app.utils.docsview.FocusableTableViewer;
import t3.utils.document.Document2;
import t3.utils.gui.ColumnViewerEditorActivationFilter;
import t3.utils.gui.DialogFactory;
import t3.utils.gui.fieldchooser.BaseDialog;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.validation.NumberVerifyListener;
import t3.utils.json.JsonParseException;
import t3.utils.syntax.EditorLanguage;
import t3.utils.l.editor.SourceEditor;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabContainer;
import t3.utils.widgets.TabFolderUtils;

/**
 * The Compare Dialog prompts the user for various settings for the comparison between two collections.
 */
public class CompareDialog extends BaseDialog {

    /**
     * Working lists edited by the Match, Compare and Ignored tables. They are filled in the
     * constructor and handed to the config only through the setters in okPressed, so adding or
     * removing rows before that never touches the config's own lists.
     */
    private final FieldList matchFields = new FieldList();
    private final FieldList compareFields = new FieldList();
    private final FieldList ignoredFields = new FieldList();

    /**
     * One parser is reused for every filter and projection check in okPressed. Its parse result
     * goes straight into confirmProjection as a BasicDBObject. A JsonParseException supplies the
     * message, line, column and offset that are used to report the error and place the cursor.
     */
    private JsonParser2 jsonParser = new JsonParser2();

    /**
     * The same object is read to initialise every control and is changed in place by okPressed;
     * the dialog builds no new config.
     */
    private ComparisonConfig config;

    /**
     * Null until setDocument is called. Whatever value is here when the tables are built is handed
     * to their editing supports, and setDocument forwards any later value.
     */
    private Document2 document = null;

    /** Tab folder holding the match, compare, filter and projection tabs */
    TabContainer tabFolder;

    /** Filter + projection for same criteria */
    SourceEditor filterEditor;
    SourceEditor projectionEditor;

    /** Filter for separate criteria */
    SourceEditor sourceFilterEditor;
    /**
     * Shown next to sourceFilterEditor only when the same-filter box is unchecked. In that state
     * okPressed parses and saves each of the two on its own.
     */
    private SourceEditor targetFilterEditor;
    
    /** Projection for separate criteria */
    SourceEditor sourceProjectionEditor;
    /**
     * Paired with sourceProjectionEditor. Both are used only when the same-projection box is
     * unchecked, and each is passed through confirmProjection separately.
     */
    private SourceEditor targetProjectionEditor;

    /** Checkboxes for same or separate filter/projection */
    Button sameFilterCheck;
    /**
     * Together with sameFilterCheck, this box decides which editors okPressed parses and saves.
     * Text in the editors hidden behind the other stack page is neither validated nor stored.
     */
    Button sameProjectionCheck;

    /** Labels for indicating source and target collection */
    private Label sourceLabel;
    /**
     * populateFields fills this as database.collection followed by the target connection in
     * parentheses.
     */
    private Label targetLabel;

    /** The Match and Compare Fields tables */
    Table matchTable;
    private FieldEditingSupport matchEditingSupport;
    FocusableTableViewer matchViewer;
    /**
     * Its selection decides whether okPressed requires any match fields at all, and it is stored
     * as the config's match-on-_id flag.
     */
    Button matchIdButton;
    
    Table compareTable;
    private FieldEditingSupport compareEditingSupport = null;
    private FocusableTableViewer compareViewer;
    /**
     * Each of the three radios stands for one CompareMode. okPressed tests them in the order all,
     * specified, then except-ignored.
     */
    Button compareAllRadio;
    Button compareSpecifiedRadio;
    Button compareExceptIgnoredRadio;

    Table ignoredTable;
    private FieldEditingSupport ignoredEditingSupport;
    private FocusableTableViewer ignoredViewer;

    // Comparison options
    private Text batchSizeText;
    /**
     * If this box is checked when the dialog opens, fuzzyButton starts unchecked and disabled.
     * okPressed stores fuzzy doubles only when fuzzyButton is both enabled and selected.
     */
    Button numberEqualButton;
    Button fuzzyButton;

    /**
     * Rendered through string concatenation in parentheses after database.collection in the header
     * label.
     */
    private final Connection2 sourceName;
    private final Connection2 targetName;

    /**
     * Each FieldSpec from the config is rebuilt with the FieldSpec constructor that takes another
     * FieldSpec and added to this dialog's own list. Adding or removing table rows therefore
     * changes only these lists until okPressed passes them to the config setters.
     */
    public CompareDialog(Shell shell, ComparisonConfig config, Connection2 source, Connection2 target) {
        super(shell);
        this.config = config;

        for (FieldSpec fs : this.config.getMatchFields()) {
            matchFields.addField(new FieldSpec(fs));
        }

        for (FieldSpec fs : this.config.getCompareFields()) {
            compareFields.addField(new FieldSpec(fs));
        }

        for (FieldSpec fs : this.config.getIgnoredFields()) {
            ignoredFields.addField(new FieldSpec(fs));
        }

        this.sourceName = source;
        this.targetName = target;

        // With blocking on, JFace's open() returns only after the dialog closes, so the caller can
        // read the config right after open(). The shell is application-modal and resizable.
        setBlockOnOpen(true);
        setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.APPLICATION_MODAL);

        setDialogTitle("Comparison Configuration");
    }

    /*
     * @see Dialog#createButtonsForButtonBar
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is made the default button. Cancel keeps the standard JFace id but uses a literal
        // label.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // createDialogArea: a one-column composite holds the header on top and the tab folder
        // below. The tab folder grabs all spare space.
        final Composite composite = new Composite(parent, SWT.NONE);
        // The 700 by 500 minimum size keeps the tables and editors in the tabs usable when the
        // shell is made smaller.
        composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).minSize(700, 500).create());
        composite.setLayout(LayoutBuilder.swtDefaults().numColumns(1).equalWidth(false).create());

        createHeaderArea(composite);

        tabFolder = new TabContainer(composite);
        tabFolder.getTabFolder().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // The order of these addTab calls fixes the tab indices that okPressed selects on a failed
        // check: Match On is 0, Compare 1, Filter 2, Projection 3. Reordering the calls would send
        // the user to the wrong tab.
        tabFolder.addTab("Match On", createMatchArea(tabFolder.getTabFolder()));
        tabFolder.addTab("Compare", createCompareArea(tabFolder.getTabFolder()));
        tabFolder.addTab("Filter", createFilterArea(tabFolder.getTabFolder()));
        tabFolder.addTab("Projection", createProjectionArea(tabFolder.getTabFolder()));

        return composite;
    }


    // Header with Source/Target
    private void createHeaderArea(Composite parent) {
        // Two-column grid of caption and value. The value labels stay empty here and get their
        // text in populateFields, which needs them to exist already.
        final Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        headerComposite.setLayout(LayoutBuilder.swtDefaults().numColumns(2).equalWidth(false).margins(0, 0).extendedMargins(0, 0, 5, 10).create());

        Label source = new Label(headerComposite, SWT.NONE);
        source.setText("Source:");
        source.setLayoutData(GridDataBuilder.fillDefaults().create());

        sourceLabel = new Label(headerComposite, SWT.NONE);
        sourceLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label target = new Label(headerComposite, SWT.NONE);
        target.setText("Target:");
        target.setLayoutData(GridDataBuilder.fillDefaults().create());

        targetLabel = new Label(headerComposite, SWT.NONE);
        targetLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
    }


    // Filter Tab
    private Composite createFilterArea(Composite parent) {
        // Both editor layouts are built up front and stacked in one composite. Switching between
        // one shared filter and separate source and target filters only changes which composite is
        // on top, and every editor keeps its text either way.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.fillDefaults().spacing(5, 10).extendedMargins(5, 5, 5, 5).numColumns(1).create());

        Composite header = new Composite(composite, SWT.NONE);
        header.setLayout(DialogFactory.createGridLayout(2));
        header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        Label lbl = new Label(header, SWT.NONE);
        lbl.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        lbl.setText("Enter the filter criteria to limit the set of documents to compare:");
        TabFolderUtils.addInfoHint(header, "Enter the (source and target) JSON filter criteria to limit the "
                + "set of documents from the source and target collection to compare.\n\n" + "Use the same JSON syntax you would use to specify the criteria inside a " + "db.collection.find(...) call.");

        sameFilterCheck = new Button(composite, SWT.CHECK);
        sameFilterCheck.setText("&Use the same filter criteria for source and target");
        sameFilterCheck.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        // The box starts checked when the config's source and target filters are equal, including
        // when both are null. For example, two identical filter strings open the single shared
        // editor.
        sameFilterCheck.setSelection(Objects.equals(config.getSource().getFilter(), config.getTarget().getFilter()));

        Composite editors = new Composite(composite, SWT.NONE);
        editors.setLayoutData(GridDataBuilder.fillDefaults().grab(true,  true).create());
        final StackLayout stackLayout = new StackLayout();
        editors.setLayout(stackLayout);

        Composite singleFilterComp = new Composite(editors, SWT.NONE);
        singleFilterComp.setLayout(DialogFactory.createGridLayout(1));
        Label filterLabel = new Label(singleFilterComp, SWT.NONE);
        filterLabel.setText("Filter criteria");
        // populateFields seeds this shared editor with the source filter, so shared mode starts
        // from the source side's text.
        filterEditor = new SourceEditor(singleFilterComp, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        filterEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        
        Composite separateFilters = new Composite(editors, SWT.NONE);
        separateFilters.setLayout(DialogFactory.createGridLayout(2));
        Label sourceFilterLabel = new Label(separateFilters, SWT.NONE);
        sourceFilterLabel.setText("Source filter criteria");
        Label targetFilterLabel = new Label(separateFilters, SWT.NONE);
        targetFilterLabel.setText("Target filter criteria");
        sourceFilterEditor = new SourceEditor(separateFilters, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        sourceFilterEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        targetFilterEditor = new SourceEditor(separateFilters, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        targetFilterEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        // Later switching is handed to this listener along with the stack layout, both
        // alternatives and their parent. The line below only picks the page shown at open.
        sameFilterCheck.addSelectionListener(new FilterToggleListener(this, stackLayout, singleFilterComp, separateFilters, editors));

        // A StackLayout shows only its topControl. This choice must match the checkbox state set
        // above, or the visible editors would disagree with what okPressed validates.
        stackLayout.topControl = sameFilterCheck.getSelection() ? singleFilterComp : separateFilters;

        return composite;
    }


    // Projection Tab
    private Composite createProjectionArea(Composite parent) {
        // Mirrors the filter tab with its own checkbox, stack and three editors. The difference is
        // that okPressed also runs each parsed projection through confirmProjection.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.fillDefaults().spacing(5, 10).extendedMargins(5, 5, 5, 5).numColumns(1).create());

        Composite header = new Composite(composite, SWT.NONE);
        header.setLayout(DialogFactory.createGridLayout(2));
        header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        Label lbl = new Label(header, SWT.NONE);
        lbl.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        lbl.setText("Enter the projection to limit the fields to compare:");
        TabFolderUtils.addInfoHint(header, "Enter the (source and target) JSON projection to limit " + "fields from the source and target collection to compare.\n\n"
                + "Use the same JSON syntax you would use to specify the criteria inside a " + "db.collection.find(...) call.");

        sameProjectionCheck = new Button(composite, SWT.CHECK);
        sameProjectionCheck.setText("&Use the same projection for source and target");
        sameProjectionCheck.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());
        // Checked at open when the source and target projections are equal, including both null,
        // so the single projection editor is shown.
        sameProjectionCheck.setSelection(Objects.equals(config.getSource().getProjection(), config.getTarget().getProjection()));

        Composite editors = new Composite(composite, SWT.NONE);
        editors.setLayoutData(GridDataBuilder.fillDefaults().grab(true,  true).create());
        final StackLayout stackLayout = new StackLayout();
        editors.setLayout(stackLayout);
        
        Composite singleProjectionComp = new Composite(editors, SWT.NONE);
        singleProjectionComp.setLayout(DialogFactory.createGridLayout(1));
        Label projectionLabel = new Label(singleProjectionComp, SWT.NONE);
        projectionLabel.setText("Projection");
        projectionEditor = new SourceEditor(singleProjectionComp, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        projectionEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        
        Composite separateProjections = new Composite(editors, SWT.NONE);
        separateProjections.setLayout(DialogFactory.createGridLayout(2));
        Label sourceProjectionLabel = new Label(separateProjections, SWT.NONE);
        sourceProjectionLabel.setText("Source projection");
        Label targetProjectionLabel = new Label(separateProjections, SWT.NONE);
        targetProjectionLabel.setText("Target projection");
        sourceProjectionEditor = new SourceEditor(separateProjections, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        sourceProjectionEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        targetProjectionEditor = new SourceEditor(separateProjections, SWT.BORDER, EditorLanguage.JAVA_JSON, 6);
        targetProjectionEditor.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        sameProjectionCheck.addSelectionListener(new ProjectionToggleListener(this, stackLayout, singleProjectionComp, separateProjections, editors));

        stackLayout.topControl = sameProjectionCheck.getSelection() ? singleProjectionComp : separateProjections;

        return composite;
    }
    

    // Match Tab
    private Composite createMatchArea(Composite parent) {
        // Two-column grid: the match table sits on the left and the Add/Remove column on the
        // right. The header, radios, link and hint span both columns.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.fillDefaults().spacing(5, 10).extendedMargins(5, 5, 5, 5).numColumns(2).create());

        final Composite header = new Composite(composite, SWT.NONE);
        header.setLayout(DialogFactory.createGridLayout(2));
        header.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).create());
        Label lbl = new Label(header, SWT.NONE);
        lbl.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        lbl.setText("Enter fields that source and target documents need to match on:");
        TabFolderUtils.addInfoHint(header, "The specified match fields will be used to determine "
                + "which document from the source collection should be compared to which " + "document from the target collection.\n\n" + "It is highly recommended to choose fields\n"
                + "  1) that have only unique values, and\n" + "  2) for which the collections have an index.");

        matchIdButton = new Button(composite, SWT.RADIO);
        matchIdButton.setText("&Match on '_id'");
        matchIdButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());

        Button matchFieldsButton = new Button(composite, SWT.RADIO);
        matchFieldsButton.setText("Match on &selected fields");
        matchFieldsButton.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).create());

        Link unmatchedIdLink = new Link(composite, 8);
        unmatchedIdLink.setText("When not matching on '_id', consider <a>omitting or ignoring</a> '_id' in the comparison");
        unmatchedIdLink.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).indent(15, 0).create());
        unmatchedIdLink.addSelectionListener(new OmitIdLinkListener(this));

        matchIdButton.addSelectionListener(new MatchIdSelectionListener(this, matchFieldsButton));

        final Composite left = new Composite(composite, SWT.NONE);
        left.setLayoutData(GridDataBuilder.fillDefaults().indent(15, 0).grab(true, true).create());

        // ControlFactory returns a generic widget, and this cast relies on TABLE_COLUMNS producing
        // a Table.
        matchTable = (Table) ControlFactory.TABLE_COLUMNS.createWidget(left);

        final TableColumn matchColumn = new TableColumn(matchTable, SWT.NONE);
        matchColumn.setText("Match Field");

        final TableColumnLayout layout = new TableColumnLayout();
        // With a single column of weight 1, TableColumnLayout gives that column the table's full
        // width.
        layout.setColumnData(matchColumn, new ColumnWeightData(1 /* weight; */));

        // TableColumnLayout works only when it is set on the table's parent. That is why the table
        // gets the dedicated composite left.
        left.setLayout(layout);

        // Viewer with in-line editing of the match fields.
        matchViewer = new FocusableTableViewer(matchTable);

        final TableViewerColumn col = new TableViewerColumn(matchViewer, matchColumn);
        col.setLabelProvider(new MatchLabelProvider(this));

        // Support inline editing of field table cells
        matchEditingSupport = new FieldEditingSupport(matchViewer);
        // Unless setDocument ran before the dialog area was built, document is still null here;
        // setDocument forwards later values to this support.
        matchEditingSupport.setDocument(document);
        col.setEditingSupport(matchEditingSupport);

        // Define a focuscellmanager, to highlight the focused cell
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(matchViewer, new FocusCellPainter(matchViewer));
        // The focus cell manager tracks and paints the current cell. TableViewerEditor.create ties
        // cell-editor activation to that manager through the activation filter.
        matchViewer.setFocusCellManager(focusCellManager);
        ColumnViewerEditorActivationFilter actSupport = new ColumnViewerEditorActivationFilter(matchViewer);
        TableViewerEditor.create(matchViewer, focusCellManager, actSupport, 40);

        matchViewer.setContentProvider(new MatchContentProvider(this));
        // The content provider has to be set before setInput, because the viewer asks the provider
        // for this FieldList's elements when input is set. Add and remove later change the same
        // list and then refresh the viewer.
        matchViewer.setInput(matchFields);

        matchTable.addMouseListener(new MatchTableMouseListener(this));

        final Menu matchTableMenu = new Menu(matchTable);
        matchTable.setMenu(matchTableMenu);

        matchTableMenu.addMenuListener(new MatchMenuListener(this, matchTableMenu));

        matchTable.addKeyListener(new MatchKeyListener(this));

        final Composite middle = new Composite(composite, SWT.NONE);
        // The button column does not grab horizontal space, so the table on the left takes any
        // extra width.
        middle.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(false, true).create());
        middle.setLayout(LayoutBuilder.swtDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0, 0).margins(0, 0).create());

        final Button addButton = new Button(middle, SWT.PUSH);
        addButton.setText("&Add");
        addButton.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        addButton.setAlignment(SWT.CENTER);
        addButton.addSelectionListener(new AddMatchFieldListener(this));

        final Button removeButton = new Button(middle, SWT.PUSH);
        removeButton.setText("R&emove");
        removeButton.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        removeButton.setEnabled(false);
        removeButton.setAlignment(SWT.CENTER);
        removeButton.addSelectionListener(new RemoveMatchFieldListener(this));

        Label hint = new Label(composite, SWT.NONE);
        hint.setText("Hint: For better performance, it is recommended to use a single match field");
        hint.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).indent(15, 0).create());

        matchTable.addSelectionListener(new MatchTableSelectionListener(this, removeButton));

        matchFieldsButton.addSelectionListener(new MatchModeListener(this, matchFieldsButton, addButton, removeButton));

        // The starting state comes from config.isMatchOnId. Matching on _id checks the first radio
        // and disables the table; otherwise the second radio is checked and the table and both
        // buttons are enabled. The Remove state set here replaces the false set when the button
        // was created.
        matchIdButton.setSelection(config.isMatchOnId());
        matchFieldsButton.setSelection(!config.isMatchOnId());
        addButton.setEnabled(matchFieldsButton.getSelection());
        removeButton.setEnabled(matchFieldsButton.getSelection());
        matchTable.setEnabled(!config.isMatchOnId());

        return composite;
    }


    // Compare Tab
    private Composite createCompareArea(Composite parent) {
        // Lays out, top to bottom, the batch size, number equality, fuzzy doubles and the three
        // compare-mode radios. The specified-fields and ignored-fields panels sit under their
        // radios and are expanded or collapsed by swapping their layout data.
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(LayoutBuilder.fillDefaults().spacing(5, 5).extendedMargins(5, 5, 5, 5).numColumns(1).create());

        final Composite batchsize = new Composite(composite, SWT.NONE);
        batchsize.setLayout(DialogFactory.createGridLayout(4));
        batchsize.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        Label batchsizeLabel = new Label(batchsize, SWT.NONE);
        batchsizeLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        batchsizeLabel.setText("Compare documents in batches of");
        // This cast relies on FLAT_TABLE producing a Text widget for the batch size.
        batchSizeText = (Text) ControlFactory.FLAT_TABLE.createWidget(batchsize);
        batchSizeText.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).hint(75, -1).create());
        // Shows the config's batch size as text. okPressed parses it back and keeps the old value
        // if parsing fails.
        batchSizeText.setText("" + this.config.getBatchSize());
        batchSizeText.addVerifyListener(new NumberVerifyListener());
        Label documentsLabel = new Label(batchsize, SWT.NONE);
        documentsLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        documentsLabel.setText("documents");
        TabFolderUtils.addInfoHint(batchsize, "This specifies the number of documents that will be read in "
                + "one batch into memory for comparison.\n\n" + "In general, the larger this number, the faster the comparison will proceed, "
                + "but the more memory is needed.\n\n" + "If this number becomes too large, the resulting match query that needs to be run "
                + "on the target server for each batch of source documents might also become too large " + "to fit into the maximum BSON size of 16MB per query.\n\n"
                + "1000 is the default batch size.");

        final Composite numberEquality = new Composite(composite, SWT.NONE);
        numberEquality.setLayout(DialogFactory.createGridLayout(2));
        numberEquality.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(0, 5).create());
        numberEqualButton = new Button(numberEquality, SWT.CHECK);
        numberEqualButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        numberEqualButton.setText("Treat all Number types (Int32, Int64, Double) as equal");
        numberEqualButton.setSelection(this.config.isTreatNumbersEqual());
        numberEqualButton.addSelectionListener(new NumberEqualityListener(this));
        TabFolderUtils.addInfoHint(numberEquality, "If left unchecked, " + "NumberInt(5), NumberLong(5), and 5.0 will be considered different values "
                + "and and will show up as differences.\n\n" + "If checked, " + "equal values in Int32, Int64 and Double fields will be considered equal "
                + "and not show up as differences.");

        final Composite fuzzyComparing = new Composite(composite, SWT.NONE);
        fuzzyComparing.setLayout(DialogFactory.createGridLayout(3));
        fuzzyComparing.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(0, 5).create());
        fuzzyButton = new Button(fuzzyComparing, SWT.CHECK);
        fuzzyButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        fuzzyButton.setText("Fuzzy comparison of floating point (Double) numbers");
        // At open, number equality and fuzzy doubles are exclusive. With number equality on, fuzzy
        // is forced off and disabled whatever the config holds; a config with both flags true
        // opens with only number equality checked.
        if (numberEqualButton.getSelection()) {
            fuzzyButton.setSelection(false);
            fuzzyButton.setEnabled(false);
        }
        else {
            fuzzyButton.setSelection(this.config.isFuzzyDoubles());
        }
        TabFolderUtils.addInfoHint(fuzzyComparing, "If left unchecked, " + "floating point numbers will be compared exactly so that for instance 1.0 equals only to 1.0.\n\n" + "If checked, "
                + "the comparison will be fuzzy and tolerate minor differences, allowing a *relative* difference between the values to be up to 10^-6. So for instance "
                + "1.0 will be considered equal to 1.000001 and likewise 1000000.0 to 1000001.0");

        Composite compareLabelComp = new Composite(composite, SWT.NONE);
        compareLabelComp.setLayout(DialogFactory.createGridLayout(2));
        compareLabelComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(0, 5).create());
        Label compareLabel = new Label(compareLabelComp, SWT.NONE);
        compareLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).create());
        compareLabel.setText("Compare the following fields:");
        TabFolderUtils.addInfoHint(compareLabelComp, "For each source document, " + "the specified compare fields will be compared to their respective "
                + "namesakes in the matched target document to determine how these " + "matching documents differ.\n\n" + "You can also choose 'Compare all fields'. In that (default) case, " + "each field of a source document will be compared with its "
                        + "namesake in the matched target document.");

        compareAllRadio = new Button(composite, SWT.RADIO);
        compareAllRadio.setText("&Compare all fields");
        compareAllRadio.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 0).create());

        final Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(GridDataBuilder.fillDefaults().grab(false, false).hint(-1, 0).create());

        compareSpecifiedRadio = new Button(composite, SWT.RADIO);
        compareSpecifiedRadio.setText("C&ompare specified fields only");
        compareSpecifiedRadio.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 0).create());

        final Composite specificFields = new Composite(composite, SWT.NONE);
        // Starts collapsed: a zero size hint, no grab and hidden, so it takes no room until
        // showSpecificFieldsPanel gives it fill-and-grab layout data.
        specificFields.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, 128).grab(false, false).hint(0, 0).create());
        specificFields.setLayout(DialogFactory.createGridLayout(2));
        specificFields.setVisible(false);

        createCompareTable(specificFields);

        final Composite compareTableButtons = new Composite(specificFields, SWT.NONE);
        compareTableButtons.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(false, true).create());
        compareTableButtons.setLayout(LayoutBuilder.swtDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0, 0).margins(0, 0).create());

        final Button btnAdd = new Button(compareTableButtons, SWT.PUSH);
        btnAdd.setText("&Add");
        btnAdd.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        btnAdd.setAlignment(SWT.CENTER);
        btnAdd.addSelectionListener(new AddCompareFieldListener(this));

        final Button btnRemove = new Button(compareTableButtons, SWT.PUSH);
        btnRemove.setText("R&emove");
        btnRemove.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        btnRemove.setAlignment(SWT.CENTER);
        btnRemove.setEnabled(false);
        btnRemove.addSelectionListener(new RemoveCompareFieldListener(this));

        compareTable.addSelectionListener(new CompareTableSelectionListener(this, btnRemove));

        compareExceptIgnoredRadio = new Button(composite, SWT.RADIO);
        compareExceptIgnoredRadio.setText("Compar&e all fields except specified ignored fields");
        compareExceptIgnoredRadio.setLayoutData(GridDataBuilder.fillDefaults().indent(5, 0).create());

        /* Start Ignore Fields panel */

        final Composite ignoredFieldsPanel = new Composite(composite, SWT.NONE);
        ignoredFieldsPanel.setLayout(DialogFactory.createGridLayout(2));
        // Gets the same zero-size layout data as the specified-fields panel, so it takes no space
        // until showIgnoredFieldsPanel expands it.
        ignoredFieldsPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, 128).grab(false, false).hint(0, 0).create());

        // Create TableViewer
        createIgnoredTable(ignoredFieldsPanel);

        final Composite ignoredFieldsButtons = new Composite(ignoredFieldsPanel, SWT.NONE);
        ignoredFieldsButtons.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(false, true).create());
        ignoredFieldsButtons.setLayout(LayoutBuilder.swtDefaults().numColumns(1).spacing(5, 2).extendedMargins(0, 0, 0, 0).margins(0, 0).create());

        final Button ignoredFieldsAddBtn = new Button(ignoredFieldsButtons, SWT.PUSH);
        ignoredFieldsAddBtn.setText("&Add");
        ignoredFieldsAddBtn.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        ignoredFieldsAddBtn.setAlignment(SWT.CENTER);
        ignoredFieldsAddBtn.addSelectionListener(new AddIgnoredFieldListener(this));

        final Button ignoredFieldsRemoveBtn = new Button(ignoredFieldsButtons, SWT.PUSH);
        ignoredFieldsRemoveBtn.setText("R&emove");
        ignoredFieldsRemoveBtn.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());
        ignoredFieldsRemoveBtn.setAlignment(SWT.CENTER);
        ignoredFieldsRemoveBtn.setEnabled(false);
        ignoredFieldsRemoveBtn.addSelectionListener(new RemoveIgnoredFieldListener(this));

        ignoredTable.addSelectionListener(new IgnoredTableSelectionListener(this, ignoredFieldsRemoveBtn));

        /* Finish Ignore Fields panel */

        compareAllRadio.setSelection(this.config.getCompareMode() == CompareMode.ALL_FIELDS);
        // Each radio is checked only when the config's compare mode equals its value, so a mode
        // among these three leaves exactly one radio selected.
        compareSpecifiedRadio.setSelection(this.config.getCompareMode() == CompareMode.SPECIFIC_FIELDS);
        compareExceptIgnoredRadio.setSelection(this.config.getCompareMode() == CompareMode.IGNORE_FIELDS);

        // Each mode listener gets the tab composite and both panels, the same arguments the show
        // methods take.
        compareAllRadio.addSelectionListener(new CompareAllListener(this, specificFields, ignoredFieldsPanel, composite));
        compareSpecifiedRadio.addSelectionListener(new CompareSpecifiedListener(this, composite, specificFields, ignoredFieldsPanel));
        compareExceptIgnoredRadio.addSelectionListener(new CompareExceptIgnoredListener(this, composite, specificFields, ignoredFieldsPanel));

        // Expands the panel that matches the mode read from the config. For ALL_FIELDS neither
        // method runs, so both panels stay collapsed.
        if (compareSpecifiedRadio.getSelection()) {
            showSpecificFieldsPanel(composite, specificFields, ignoredFieldsPanel);
        }
        else if (compareExceptIgnoredRadio.getSelection()) {
            showIgnoredFieldsPanel(composite, specificFields,ignoredFieldsPanel);
        }

        return composite;
    }

    /**
     * Builds the two-column compare table in its own composite so TableColumnLayout can size it.
     * Weights 5 and 2 split the width 5/7 and 2/7; at 700 pixels the field column gets 500 and
     * Match on gets 200.
     */
    private void createCompareTable(Composite parent) {
        final Composite tableComposite = new Composite(parent, SWT.NONE);
        tableComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).indent(15, 0).create());

        compareTable = (Table) ControlFactory.TABLE_COLUMNS.createWidget(tableComposite);

        final TableColumn compareFieldColumn = new TableColumn(compareTable, SWT.NONE);
        compareFieldColumn.setText("Compare Field");

        final TableColumn matchOnColumn = new TableColumn(compareTable, SWT.NONE);
        matchOnColumn.setText("Match on");

        final TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(compareFieldColumn, new ColumnWeightData(5 /* weight; */));
        layout.setColumnData(matchOnColumn, new ColumnWeightData(2 /* weight; */));

        tableComposite.setLayout(layout);

        // Viewer with in-line editing of the compare fields.
        compareViewer = new FocusableTableViewer(compareTable);

        final TableViewerColumn compareFieldColViewer = new TableViewerColumn(compareViewer, compareFieldColumn);
        final TableViewerColumn matchOnColViewer = new TableViewerColumn(compareViewer, matchOnColumn);

        compareFieldColViewer.setLabelProvider(new CompareFieldLabelProvider(this));
        matchOnColViewer.setLabelProvider(new CompareMatchLabelProvider(this));

        // Support inline editing of compare field column of compare table.
        compareEditingSupport = new FieldEditingSupport(compareViewer);
        compareEditingSupport.setDocument(document);
        // Only the field-name column uses the document-aware FieldEditingSupport, whose reference
        // is kept for setDocument. The Match on column gets a separate MatchOnEditingSupport that
        // is never given a document.
        compareFieldColViewer.setEditingSupport(compareEditingSupport);

        // Support inline editing of match on column of compare table.
        matchOnColViewer.setEditingSupport(new MatchOnEditingSupport(compareViewer));

        // Define a focuscellmanager, to highlight the focused cell
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(compareViewer, new FocusCellPainter(compareViewer));
        compareViewer.setFocusCellManager(focusCellManager);
        ColumnViewerEditorActivationFilter actSupport = new ColumnViewerEditorActivationFilter(compareViewer);
        TableViewerEditor.create(compareViewer, focusCellManager, actSupport, 40);

        compareViewer.setContentProvider(new CompareContentProvider(this));
        // Binds the viewer to the dialog's compareFields list. Rows added or removed in that list
        // appear after the refresh that follows each change.
        compareViewer.setInput(compareFields);

        compareTable.addMouseListener(new CompareTableMouseListener(this));

        final Menu compareTableMenu = new Menu(compareTable);
        compareTable.setMenu(compareTableMenu);

        compareTableMenu.addMenuListener(new CompareMenuListener(this, compareTableMenu));

        compareTable.addKeyListener(new CompareKeyListener(this));
    }

    /**
     * Same structure as createCompareTable, but bound to ignoredFields, ignoredViewer and
     * ignoredEditingSupport. The editing support is stored in a field so setDocument can reach it
     * later.
     */
    private void createIgnoredTable(Composite parent) {
        final Composite tableComposite = new Composite(parent, SWT.NONE);
        tableComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).indent(15, 0).create());

        ignoredTable = (Table) ControlFactory.TABLE_COLUMNS.createWidget(tableComposite);

        final TableColumn ignoredFieldColumn = new TableColumn(ignoredTable, SWT.NONE);
        ignoredFieldColumn.setText("Ignored Field");

        final TableColumn matchOnColumn = new TableColumn(ignoredTable, SWT.NONE);
        matchOnColumn.setText("Match on");

        final TableColumnLayout layout = new TableColumnLayout();
        layout.setColumnData(ignoredFieldColumn, new ColumnWeightData(5 /* weight */));
        layout.setColumnData(matchOnColumn, new ColumnWeightData(2 /* weight */));

        tableComposite.setLayout(layout);

        //Viewer with in-line editing of the ignored fields.
        ignoredViewer = new FocusableTableViewer(ignoredTable);

        final TableViewerColumn ignoredFieldColViewer = new TableViewerColumn(ignoredViewer, ignoredFieldColumn);
        final TableViewerColumn matchOnColViewer = new TableViewerColumn(ignoredViewer, matchOnColumn);

        ignoredFieldColViewer.setLabelProvider(new IgnoredFieldLabelProvider(this));
        matchOnColViewer.setLabelProvider(new IgnoredMatchLabelProvider(this));

        //Support inline editing of ignored field column of ignore table.
        this.ignoredEditingSupport = new FieldEditingSupport(ignoredViewer);
        ignoredEditingSupport.setDocument(document);
        ignoredFieldColViewer.setEditingSupport(ignoredEditingSupport);

        //Support inline editing of match on column of ignore table.
        matchOnColViewer.setEditingSupport(new MatchOnEditingSupport(ignoredViewer));

        //Define a focuscellmanager, to highlight the focused cell
        TableViewerFocusCellManager focusCellManager =
                new TableViewerFocusCellManager(ignoredViewer,
                        new FocusCellPainter(ignoredViewer));
        ignoredViewer.setFocusCellManager(focusCellManager);
        ColumnViewerEditorActivationFilter actSupport =
                new ColumnViewerEditorActivationFilter(ignoredViewer);
        TableViewerEditor.create(ignoredViewer, focusCellManager, actSupport, 40);

        ignoredViewer.setContentProvider(new IgnoredContentProvider(this));
        ignoredViewer.setInput(ignoredFields);

        ignoredTable.addMouseListener(new IgnoredTableMouseListener(this));

        final Menu ignoredTableMenu = new Menu(ignoredTable);
        ignoredTable.setMenu(ignoredTableMenu);

        ignoredTableMenu.addMenuListener(new IgnoredMenuListener(this, ignoredTableMenu));

        ignoredTable.addKeyListener(new IgnoredKeyListener(this));
    }

    /**
     * The shown panel gets fill-and-grab layout data and the other a zero size hint. Hiding alone
     * would still leave the hidden panel's cell reserved in the GridLayout, so both the visibility
     * and the layout data change.
     */
    final void showSpecificFieldsPanel(Composite swtTabCompositeContainer, Composite specificFields, Composite ignoredFieldsPanel) {
        specificFields.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        specificFields.setVisible(true);

        ignoredFieldsPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, 128).grab(false, false).hint(0, 0).create());
        ignoredFieldsPanel.setVisible(false);

        // Passing true twice flushes cached sizes for all descendants. That is needed because only
        // layout data changed, and the grid would otherwise keep the old sizes.
        swtTabCompositeContainer.layout(true, true); // for the redraw
    }

    /**
     * Counterpart of showSpecificFieldsPanel with the roles swapped: the ignored panel is expanded
     * and shown, and the specific-fields panel is collapsed and hidden.
     */
    final void showIgnoredFieldsPanel(Composite swtTabCompositeContainer, Composite specificFields, Composite ignoredFieldsPanel) {
        //show the ignored fields panel
        ignoredFieldsPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        ignoredFieldsPanel.setVisible(true);

        //hide the specific fields panel
        specificFields.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, 128).grab(false, false).hint(0, 0).create());
        specificFields.setVisible(false);

        swtTabCompositeContainer.layout(true, true); // for the redraw
    }

    /**
     * Focus moves into the table first, and the rest runs later on the UI thread. Blank rows are
     * purged before the new one is appended, so clicking Add twice without typing leaves one empty
     * row. The new row has type N_A and opens for editing in column 0.
     */
    final void addMatchField() {

        // Take focus into the table, then add and edit the new row asynchronously.
        matchTable.forceFocus();
        // asyncExec defers the list change until the current event, including the focus change
        // above, has been handled.
        getShell().getDisplay().asyncExec(() -> {
            removeInvalidFields(matchFields);
            FieldSpec newField = new FieldSpec("", FieldType2.N_A);
            matchFields.addField(newField);
            matchViewer.refresh(true);
            matchViewer.setSelection(new StructuredSelection(""), true);
            // The refresh above creates the table item for newField, which editElement needs
            // before it can open the cell editor in column 0.
            matchViewer.editElement(newField, 0);
        });
    }

    /**
     * Removes the data of every selected row and then refreshes. It returns at once when nothing
     * is selected or when the first selected row holds no FieldSpec.
     */
    final void removeMatchFields() {

        TableItem[] selectedEntities = matchViewer.getTable().getSelection();

        if (selectedEntities == null || selectedEntities.length == 0 || !(selectedEntities[0].getData() instanceof FieldSpec)) {
            return;
        }

        for (TableItem i : selectedEntities) {
            matchFields.removeField(i.getData());
        }

        matchViewer.refresh(true);
    }

    /**
     * Same sequence as addMatchField, applied to the compare list. The blank row is typed
     * ABSOLUTE_PATH instead of N_A.
     */
    final void addCompareField() {

        // Take focus into the table, then add and edit the new row asynchronously.
        compareTable.forceFocus();
        getShell().getDisplay().asyncExec(() -> {
            removeInvalidFields(compareFields);
            FieldSpec newField = new FieldSpec("", FieldType2.ABSOLUTE_PATH);
            compareFields.addField(newField);
            compareViewer.refresh(true);
            compareViewer.setSelection(new StructuredSelection(""), true);
            compareViewer.editElement(newField, 0);
        });
    }

    /**
     * Like removeMatchFields, but it removes the selected rows from compareFields and refreshes
     * compareViewer.
     */
    final void removeCompareFields() {
        TableItem[] selectedEntities = compareViewer.getTable().getSelection();

        if (selectedEntities == null || selectedEntities.length == 0 || !(selectedEntities[0].getData() instanceof FieldSpec)) {
            return;
        }

        for (TableItem i : selectedEntities) {
            compareFields.removeField(i.getData());
        }

        compareViewer.refresh(true);
    }

    /**
     * Same sequence as addCompareField, applied to ignoredFields. New rows are also typed
     * ABSOLUTE_PATH.
     */
    final void addIgnoredField() {

        // Take focus into the table, then add and edit the new row asynchronously.
        ignoredTable.forceFocus();
        getShell().getDisplay().asyncExec(() -> {
            removeInvalidFields(ignoredFields);
            FieldSpec newField = new FieldSpec("", FieldType2.ABSOLUTE_PATH);
            ignoredFields.addField(newField);
            ignoredViewer.refresh(true);
            ignoredViewer.setSelection(new StructuredSelection(""), true);
            ignoredViewer.editElement(newField, 0);
        });
    }

    /**
     * Like removeMatchFields, but it removes the selected rows from ignoredFields and refreshes
     * ignoredViewer.
     */
    final void removeIgnoredFields() {
        TableItem[] selectedEntities = ignoredViewer.getTable().getSelection();

        if (selectedEntities == null || selectedEntities.length == 0 || !(selectedEntities[0].getData() instanceof FieldSpec)) {
            return;
        }

        for (TableItem i : selectedEntities) {
            ignoredFields.removeField(i.getData());
        }

        ignoredViewer.refresh(true);
    }

    /**
     * Needs every editor and header label to exist, so it must run after createDialogArea. The
     * shared editors get the source values and each separate editor gets its own side, so the
     * config shows correctly whichever checkbox state is active.
     */
    @Override
    protected void populateFields() {
        filterEditor.setText(config.getSource().getFilter());
        sourceFilterEditor.setText(config.getSource().getFilter());
        targetFilterEditor.setText(config.getTarget().getFilter());
        
        projectionEditor.setText(config.getSource().getProjection());
        sourceProjectionEditor.setText(config.getSource().getProjection());
        targetProjectionEditor.setText(config.getTarget().getProjection());
         
        // For a source database "shop" and collection "orders", the label reads "shop.orders ("
        // followed by the connection's string form and ")".
        sourceLabel.setText(config.getSource().getDatabaseName() + "." + config.getSource().getCollectionName() + " (" + sourceName + ")");
        targetLabel.setText(config.getTarget().getDatabaseName() + "." + config.getTarget().getCollectionName() + " (" + targetName + ")");
    }

    /**
     * Removes invalid {@link FieldSpec}s from the given {@link FieldList}.
     *
     * @param entities The {@link FieldList} from which to remove entities.
     */
    private static void removeInvalidFields(FieldList entities) {
        //remove null entries and entries without a field name
        int i = 0;
        // i advances only when an entry is kept, because removing at i shifts the next entry into
        // position i. For [a, "", null, b] the loop keeps a, removes at index 1 twice, keeps b and
        // ends with [a, b].
        while (i < entities.size()) {
            FieldSpec e = entities.getField(i);
            if (e == null) {
                entities.remove(i);
            }
            else if (Strings.isNullOrEmpty(e.fieldName)) {
                entities.remove(i);
            }
            else {
                i++;
            }
        }
    }

    /**
     * Validation and saving are deferred with asyncExec, so they run after the current event
     * returns. Each failed check shows a message, selects the faulty tab and editor, and returns
     * before super.okPressed, leaving the dialog open. The order is: purge blank rows, filters,
     * projections, match fields, compare mode, then write the settings.
     */
    @Override
    protected void okPressed() {

        if (Platform.isMac()) /* on Mac, move focus through the tables before saving */ {
            matchTable.forceFocus();
            compareTable.forceFocus();
            ignoredTable.forceFocus();
        }

        getShell().getDisplay().asyncExec(() -> {
            // remove invalid fields
            removeInvalidFields(matchFields);
            removeInvalidFields(compareFields);
            removeInvalidFields(ignoredFields);

            // check the JSON syntax of the (single) filter criteria
            if (sameFilterCheck.getSelection()) {
                // Only the editors active under the checkbox state are parsed. Text left in the
                // hidden editors is never checked.
                try {
                    jsonParser.parse(filterEditor.getText());
                } catch (JsonParseException e) {
                    DialogUtils.openInformation(getShell(), "JSON Validation", "Filter query contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLineNumber() + ", col " + e.getColumnNumber());
                    // Index 2 is the Filter tab. The cursor goes to the parser's error offset so
                    // the user lands on the problem.
                    tabFolder.setSelection(2);
                    filterEditor.setSelection(e.getOffset(), e.getOffset());
                    filterEditor.setFocus();
                    return;
                }
            }
            // check the JSON syntax of the two different filter criteria
            else {
                try {
                    jsonParser.parse(sourceFilterEditor.getText());
                } catch (JsonParseException e) {
                    DialogUtils.openInformation(getShell(), "JSON Validation", "Source filter query contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLineNumber() + ", col " + e.getColumnNumber());
                    tabFolder.setSelection(2);
                    sourceFilterEditor.setSelection(e.getOffset(), e.getOffset());
                    sourceFilterEditor.setFocus();
                    return;
                }
                // The target filter is checked only after the source filter has parsed without
                // error.
                try {
                    jsonParser.parse(targetFilterEditor.getText());
                } catch (JsonParseException e) {
                    DialogUtils.openInformation(getShell(), "JSON Validation", "Target filter query contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLineNumber() + ", col " + e.getColumnNumber());
                    tabFolder.setSelection(2);
                    targetFilterEditor.setSelection(e.getOffset(), e.getOffset());
                    targetFilterEditor.setFocus();
                    return;
                }
            }
            
            // check the JSON syntax of the (single) projection
            if (sameProjectionCheck.getSelection()) {
                try {
                    // Parse errors go to the catch block. A valid projection that excludes _id and
                    // is not confirmed returns to tab 3 with the cursor at the start, since there
                    // is no error offset to use.
                    if (!confirmProjection(jsonParser.parse(projectionEditor.getText()))) {
                        tabFolder.setSelection(3);
                        projectionEditor.setSelection(0, 0);
                        projectionEditor.setFocus();
                        return;
                    }
                } catch (JsonParseException e) {
                    DialogUtils.openInformation(getShell(), "JSON Validation", "Projection contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLineNumber() + ", col " + e.getColumnNumber());
                    tabFolder.setSelection(3);
                    projectionEditor.setSelection(e.getOffset(), e.getOffset());
                    projectionEditor.setFocus();
                    return;
                }
            }
            // check the JSON syntax of the two different projections
            else {
                try {
                    if (!confirmProjection(jsonParser.parse(sourceProjectionEditor.getText()))) {
                        tabFolder.setSelection(3);
                        sourceProjectionEditor.setSelection(0, 0);
                        sourceProjectionEditor.setFocus();
                        return;
                    }
                } catch (JsonParseException e) {
                    DialogUtils.openInformation(getShell(), "JSON Validation", "Source projection contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLineNumber() + ", col " + e.getColumnNumber());
                    tabFolder.setSelection(3);
                    sourceProjectionEditor.setSelection(e.getOffset(), e.getOffset());
                    sourceProjectionEditor.setFocus();
                    return;
                }
                try {
                    if (!confirmProjection(jsonParser.parse(targetProjectionEditor.getText()))) {
                        tabFolder.setSelection(3);
                        targetProjectionEditor.setSelection(0, 0);
                        targetProjectionEditor.setFocus();
                        return;
                    }
                } catch (JsonParseException e) {
                    DialogUtils.openInformation(getShell(), "JSON Validation", "Target projection contains invalid JSON:\n\n" + e.getMessage() + " at line " + e.getLineNumber() + ", col " + e.getColumnNumber());
                    tabFolder.setSelection(3);
                    targetProjectionEditor.setSelection(e.getOffset(), e.getOffset());
                    targetProjectionEditor.setFocus();
                    return;
                }
            }

            // Matching on _id needs no match fields. Otherwise at least one named field must
            // remain after the purge, or the user is sent back to tab 0.
            if (!matchIdButton.getSelection() && matchFields.isEmpty()) {
                DialogUtils.openInformation(getShell(), "Match Fields", "Please fill out empty match fields.");
                tabFolder.setSelection(0);
                return;
            }

            // The flag and the purged match list are written here, ahead of the compare-mode
            // checks.
            config.setMatchOnId(matchIdButton.getSelection());
            config.setMatchFields(matchFields);

            // With all fields chosen, the compare and ignored lists are not required to be
            // non-empty. They are still stored in the config below.
            if (compareAllRadio.getSelection()) {
                config.setCompareMode(CompareMode.ALL_FIELDS);
            }
            else if (compareSpecifiedRadio.getSelection()) {
                if (compareFields.isEmpty()) {
                    DialogUtils.openInformation(getShell(), "Comparison Fields", "Please fill out empty comparison fields.");
                    tabFolder.setSelection(1);
                    return;
                }

                config.setCompareMode(CompareMode.SPECIFIC_FIELDS);
            }
            else if (compareExceptIgnoredRadio.getSelection()) {

                // Ignore mode needs at least one named ignored field. The Compare tab, index 1,
                // holds the ignored table as well.
                if (ignoredFields.isEmpty()) {
                    DialogUtils.openInformation(getShell(), "Ignored Fields", "Please fill out empty ignored fields.");
                    tabFolder.setSelection(1);
                    return;
                }

                config.setCompareMode(CompareMode.IGNORE_FIELDS);
            }
            // Both lists are stored whatever mode is selected, so entries on the inactive panel
            // also reach the config.
            config.setCompareFields(compareFields);
            config.setIgnoredFields(ignoredFields);

            // save the filter criteria, depending whether they were the same or separate fields
            if (sameFilterCheck.getSelection()) {
                // In shared mode the one editor's text goes to both sides. For example, {"a": 1}
                // becomes the filter of both source and target.
                config.getSource().setFilter(filterEditor.getText());
                config.getTarget().setFilter(filterEditor.getText());
            }
            else {
                config.getSource().setFilter(sourceFilterEditor.getText());
                config.getTarget().setFilter(targetFilterEditor.getText());
            }
            // save the projections, depending whether it was the same or separate fields
            if (sameProjectionCheck.getSelection()) {
                config.getSource().setProjection(projectionEditor.getText());
                config.getTarget().setProjection(projectionEditor.getText());
            }
            else {
                config.getSource().setProjection(sourceProjectionEditor.getText());
                config.getTarget().setProjection(targetProjectionEditor.getText());
            }

            try {
                // Empty or non-numeric text leaves the config's previous batch size. A number
                // beyond int range also throws NumberFormatException and is dropped the same way.
                config.setBatchSize(Integer.parseInt(batchSizeText.getText()));
            }
            catch (NumberFormatException e) {
                // do nothing
            }

            config.setTreatNumbersEqual(numberEqualButton.getSelection());
            // A disabled fuzzy box counts as off even when checked. If number equality was on at
            // open, the box is disabled and false is stored.
            config.setFuzzyDoubles(fuzzyButton.getEnabled() && fuzzyButton.getSelection());
            // The tolerance is always written as 1e-6, the relative difference described in the
            // fuzzy-comparison info hint.
            config.setFuzzyTolerance(1e-6);
            // Reached only when every check above has passed.
            super.okPressed();
        });
    }



    /**
     * Check whether special case of _id exclusion applies and immediately inform user of implications
     *
     * @param projectionObject the parsed projection object
     * @return true if there is either no excluded _id or user confirms it being excluded; false otherwise
     */
    private boolean confirmProjection(BasicDBObject projectionObject) {

        // Returns true at once when the projection does not name _id. When it names _id with
        // integer 0 or double 0.0, the user decides. For example, {"_id": 0} asks for
        // confirmation, while {"_id": 1} returns true without asking.
        if(projectionObject.containsField("_id"))   // is _id explicitly specified?
        {
            Object _id = projectionObject.get("_id");
            if (_id.equals(0) || _id.equals(0.0)) { // _id set to exclusion value?
                // The confirm result is returned directly, so declining makes okPressed select the
                // projection tab and put the cursor at the start of that editor.
                return DialogUtils.confirm(getShell(),
                        "Projection",
                        "Your projection criteria is excluding the _id field.\n\n" +
                                "This will make it impossible to display and synchronize differing documents.\n\n" +
                                "Do you want to proceed anyway?",
                        "Proceed anyway");
            }
        }
        return true;
    }



    /**
     * Sets the document and informs the editing support for the match/compare/ignore viewers of this new state.
     *
     * @param document The {@link t3.utils.document.Document2} to set.
     */
    public void setDocument(Document2 document) {
        // Each editing support stays null until its table is built. A call made before
        // createDialogArea only stores the document, which the table builders then hand on.
        this.document = document;
        if (matchEditingSupport != null) {
            matchEditingSupport.setDocument(document);
        }
        if (compareEditingSupport != null) {
            compareEditingSupport.setDocument(document);
        }
        if (ignoredEditingSupport != null) {
            ignoredEditingSupport.setDocument(document);
        }
    }
}
