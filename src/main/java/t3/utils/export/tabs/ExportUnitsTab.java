/*
 * Manages an export setup tab: an overview page with global export options and a tree of numbered
 * export units, plus one closable tab per opened unit. The units list backs the tree (it is the
 * viewer input), the per-unit tabs, the task that gets saved or run, and the persisted state.
 * Edits funnel through markChanged, which sets the unsaved flag and appends an asterisk to the tab
 * title, except while suppressChangeTracking is set during bulk loads. Units arrive by drag and
 * drop through the export wizard, from loadTask, or from restored state, and leave through
 * removeUnits, which renumbers the rest. Saving and running are handed to a TaskSaveHandler built
 * from callbacks into this class.
 */
package t3.utils.export.tabs;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;

import t3.dataman.ui.AppContext;
import t3.dataman.ui.TabManager;
import app.task.ExportTask;
import app.tasks.ui.UnsavedChangesDialog;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.Refreshable;
import app.tasks.ui.TaskToolBar;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.tree.TreeNode;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabHolder;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import app.utils.TaskTab;
import app.utils.NameTemplate;
import app.utils.Platform;
import t3.utils.export.ClipboardExportTarget;
import t3.utils.export.source.ExportSource;
import t3.utils.export.source.SerializableExportSource;
import t3.utils.export.source.SourceFactory;
import t3.utils.export.units.ExportUnit;
import t3.utils.export.units.ExportUnitFactory;
import t3.utils.export.labels.ItemNameLabelProvider;
import t3.utils.export.labels.RowNumberLabelProvider;
import t3.utils.export.labels.SourceLabelProvider;
import t3.utils.export.labels.TargetLabelProvider;
import t3.utils.export.labels.TypeLabelProvider;
import t3.utils.export.csv.ui.ExportTabFactory;
import t3.utils.export.csv.ui.ExportUnitTab;
import t3.utils.export.wizard.ExportDialog;
import t3.utils.export.wizard.SourceExportWizard;
import t3.utils.export.options.ExportFormat;
import t3.utils.gui.ChangeTracked;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.FileChooserField;
import t3.utils.gui.OptionGroup;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.gui.theming.Theme;

/**
 * Composite for one export setup; refresh only marks the tab changed, closing asks about unsaved
 * work, and saveState/the package-private constructor round-trip the units and options.
 */
public class ExportUnitsTab extends BaseComposite implements Refreshable, TaskTab, ChangeTracked {

    private static final String PLUS_ICON_PATH = "/t3/utils/fi/16x16/plus.png";
    private static final String PENCIL_ICON_PATH = "/t3/utils/fc/16x16/pencil.png";
    private static final String MINUS_ICON_PATH = "/t3/utils/fi/16x16/minus.png";
    /**
     * Package-private so the toolbar listeners and the tree selection handler can toggle it; it
     * starts disabled and is enabled only for a non-empty, all-valid tree selection.
     */
    ToolItem editUnitItem;
    ToolItem removeUnitItem;
    private CTabFolder tabFolder;
    private TaskSaveHandler taskEditor;
    /**
     * Replaced by the user home directory during buildLayout, then by whatever the folder chooser
     * reports; passed to each unit tab as it is opened.
     */
    private String defaultTargetFolder = "";
    private Button disableTimeoutCheckbox;
    private Button simplifiedProgressCheckbox;
    private Text invalidCharReplacementText;
    private FileChooserField targetFolderChooser;
    /**
     * Units in display order; position i holds the unit numbered i + 1 after any add or removal,
     * and the same list instance is the tree viewer input, so refresh() shows mutations directly.
     */
    private List<TabTreeNode> units = new ArrayList<>();
    TreeViewer unitTree;
    private TabHolder tabItemHolder;
    /**
     * Set by markChanged and cleared by the save callback and loadTask; confirmClose uses it to
     * decide whether to prompt.
     */
    private boolean unsavedChanges = false;
    /**
     * Starts true so that widget setup inside the constructor does not flag changes; the private
     * constructor clears it once the layout exists.
     */
    private boolean suppressChangeTracking = true;
    private static final String TAB_ID = "ExportTab";

    /**
     * Builds the tab with an empty task name and runs initialize before returning it.
     */
    public static ExportUnitsTab create(Composite parent, ClosableTabItem tabItem) {
        ExportUnitsTab result = new ExportUnitsTab(parent, tabItem, "");
        result.initialize();
        return result;
    }

    public static ExportUnitsTab create(Composite parent, ClosableTabItem tabItem, String taskName) {
        ExportUnitsTab result = new ExportUnitsTab(parent, tabItem, taskName);
        result.initialize();
        return result;
    }

    /**
     * Rebuilds a tab from saved state. Tracking is suppressed for the whole restore so rebuilding
     * units does not mark the tab changed, and the saved flag is applied directly at the end. The
     * state must hold a Boolean under unsavedChanges, because unboxing a null value throws
     * NullPointerException.
     */
    ExportUnitsTab(ExportTab state, Parameters params) {
        this((Composite) params.get("parent"), (ClosableTabItem) params.get("tabItem"), (String) state.get("taskName"));
        suppressChangeTracking = true;
        TabManager.getInstance().register(this, buildTask(taskEditor.getTaskName()));
        onRestored();
        targetFolderChooser.setPath((String) state.get("defaultPath"));
        restoreUnits(state);
        unsavedChanges = (Boolean) state.get("unsavedChanges");
        suppressChangeTracking = false;
    }

    private ExportUnitsTab(Composite parent, ClosableTabItem tabItem, String taskName) {
        super(parent, SWT.NONE);
        tabItemHolder = new TabHolder(tabItem);
        // The layout creates every widget that the change callbacks touch, so tracking is only
        // switched on after it.
        buildLayout(taskName);
        suppressChangeTracking = false;
    }

    private void buildLayout(String taskName) {

        // Two columns: the task toolbar and the unit toolbar share the top row, and the tab folder
        // below spans both.
        setLayout(LayoutBuilder.fillDefaults().numColumns(2)
                .spacing(3, 3).margins(0, 5).create());
        setLayoutData(GridDataBuilder.fillDefaults().align(4, 4).grab(true, true).create());

        //@formatter:off
        taskEditor = new TaskSaveHandler(taskName,
                this::getSaveWarnings,
                this::getInvalidUnitErrors,
                getShell(), (Function<String, ExportTask>) this::buildTask,
                (Consumer<ExportTask>) (task) -> {
                    // Callback handed an ExportTask: it retitles the tab with the task name,
                    // clears the unsaved flag (dropping the asterisk along with the old title),
                    // and registers the task for this tab.
                    ClosableTabItem tabItem = tabItemHolder.getTabItem();
                    if (tabItem != null && !tabItem.isDisposed()) {
                        tabItem.setText(task.getName());
                    }
                    unsavedChanges = false;
                    TabManager.getInstance().register(this, task);
                },
                () -> AppContext.getInstance().runExport(disableTimeoutCheckbox.getSelection(), simplifiedProgressCheckbox.getSelection(),
                        invalidCharReplacementText.getText(), getUnitConfigs()));
        //@formatter:on

        new TaskToolBar(this, SWT.NONE, taskEditor);

        Composite toolbarComposite = new Composite(this, SWT.NONE);
        toolbarComposite.setLayout(LayoutBuilder.swtDefaults().create());
        toolbarComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(false, false).indent(0, 5).create());

        ToolBar toolBar = new ToolBar(toolbarComposite, SWT.FLAT | SWT.RIGHT);

        // On macOS the toolbar takes the parent's foreground color explicitly.
        if (Platform.isMac()) {
            toolBar.setForeground(toolbarComposite.getParent().getForeground());
        }

        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

        ToolItem addUnitItem = new ToolItem(toolBar, SWT.PUSH);
        addUnitItem.setImage(ImageLoader.getImage(PLUS_ICON_PATH));
        addUnitItem.setText("Add unit");
        addUnitItem.addSelectionListener(new OpenTargetDialogListener(this));

        editUnitItem = new ToolItem(toolBar, SWT.PUSH);
        editUnitItem.setText("Edit unit");
        editUnitItem.setImage(ImageLoader.getImage(PENCIL_ICON_PATH));
        editUnitItem.addSelectionListener(new EditUnitListener(this));
        // Nothing is selected yet, so editing starts disabled.
        editUnitItem.setEnabled(false);

        removeUnitItem = new ToolItem(toolBar, SWT.PUSH);
        removeUnitItem.setImage(ImageLoader.getImage(MINUS_ICON_PATH));
        removeUnitItem.setText("Remove unit");
        removeUnitItem.addSelectionListener(new ConfirmAddListener(this));

        tabFolder = new CTabFolder(this, SWT.BORDER);
        tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).span(2, 1).create());
        tabFolder.addSelectionListener(new UpdateButtonStateListener(this));

        // The overview is created first, so it sits at index 0; isOverviewSelected and
        // restoreUnits depend on that position, and it cannot be closed.
        CTabItem overviewTab = TabFolderUtils.createItem(tabFolder, SWT.NONE);
        overviewTab.setText("Export overview");
        overviewTab.setControl(createOverviewTab(tabFolder));
        overviewTab.setShowClose(false);
        tabFolder.setSelection(0);
    }

    /**
     * Returns an empty list when at least one valid unit exists; otherwise one message, for either
     * no units at all or every unit being invalid.
     */
    private List getInvalidUnitErrors() {
        List result = new ArrayList();
        if (units.isEmpty()) {
            result = Collections.singletonList("You need to configure at least one export unit.");
        } else if (units.stream().allMatch(TabTreeNode::isInvalid)) {
            result = Collections.singletonList("All your export units are invalid. You need to configure at least one valid export unit.");
        }
        return result;
    }

    /**
     * Lists units that will not be stored in a saved task. Invalid units are skipped, and each
     * valid unit gets a line when its source is not exportable, its target is the clipboard, or
     * both. Example: unit #1 with an exportable source and a file target, and unit #2 with a
     * non-exportable source and a file target, give one line for #2 plus the closing explanation,
     * two entries in all.
     */
    private List getSaveWarnings() {
        List result = new ArrayList();
        if (units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one export unit.");
        }
        if (units.stream().allMatch(TabTreeNode::isInvalid)) {
            return Collections.singletonList("All your export units are invalid. You need to configure at least one valid export unit.");
        }
        for (TabTreeNode unitNode : units) {
            if(unitNode.isInvalid()) {
                continue;
            }
            if (unitNode.getTarget().getSource().isExportable()) {
                if (unitNode.getTarget().getTarget().getContainer() instanceof ClipboardExportTarget) {
                    result.add("- Export unit #" + unitNode.getNumber() + " has a target of type " + "Clipboard" + "\n");
                }
            } else {
                if (unitNode.getTarget().getTarget().getContainer() instanceof ClipboardExportTarget) {
                    result.add("- Export unit #" + unitNode.getNumber() + " has a source of type "
                            + unitNode.getTarget().getSource().getTypeString() + " and a target of type " + "Clipboard" + "\n");
                } else {
                    result.add("- Export unit #"
                            + unitNode.getNumber() + " has a source of type "
                            +
                            unitNode.getTarget().getSource().getTypeString() + "\n");
                }
            }
        }
        // No warnings means no explanation either; the closing sentence is added only after at
        // least one unit line.
        if (result.isEmpty()) {
            return Collections.emptyList();
        }
        result.add("Export units with a source of type Selected documents, Query result, and Array, or with a target of type Clipboard cannot be saved as part of a Task.");

        return result;
    }

    /**
     * The asterisk is appended only on the first change after a save or load, so repeated edits do
     * not stack asterisks; listeners are notified on every call, even when suppressed.
     */
    final void markChanged() {
        if (!unsavedChanges && !suppressChangeTracking) {
            unsavedChanges = true;
            ClosableTabItem tabItem = tabItemHolder.getTabItem();
            if (tabItem != null && !tabItem.isDisposed()) {
                String text = tabItem.getText();
                tabItem.setText(text + "*");
            }
        }
        notifyChanged();
    }

    /**
     * Only units with a SerializableExportSource that are not invalid go into the task; the global
     * options are read straight from the widgets.
     */
    private ExportTask buildTask(String name) {
        return new ExportTask(name, disableTimeoutCheckbox.getSelection(), simplifiedProgressCheckbox.getSelection(),
                invalidCharReplacementText.getText(), getUnitConfigs().stream()
                .filter(u -> u.getSource() instanceof SerializableExportSource && !u.isInvalid()).collect(Collectors.toList()));
    }

    /**
     * True when the first tab, the overview created in buildLayout, is selected.
     */
    final boolean isOverviewSelected() {
        return tabFolder.indexOf(tabFolder.getSelection()) == 0;
    }

    /**
     * Unwraps each node's ExportUnit in list order, so unit numbering and task order match.
     */
    private List<ExportUnit> getUnitConfigs() {
        List<ExportUnit> configs = new ArrayList<>();
        for (TabTreeNode n : units) {
            configs.add(n.getTarget());
        }
        return configs;
    }

    /**
     * Tracking is suppressed while the units are added and opened, and then switched off
     * unconditionally; the drop handler calls markChanged itself afterwards.
     */
    public void addUnits(List<ExportSource> sources, ExportOptions options) {
        suppressChangeTracking = true;
        for (ExportSource source : sources) {
            openUnit(addUnit(source, options));
        }
        suppressChangeTracking = false;
    }

    /**
     * Numbers are 1-based and appended: with two units present the new one is #3. refreshTree
     * marks the tab changed unless tracking is suppressed.
     */
    public TabTreeNode addUnit(ExportSource source, ExportOptions options) {
        ExportUnit config = ExportUnitFactory.create(source, options);
        TabTreeNode result = new TabTreeNode(units.size() + 1, config);
        units.add(result);
        refreshTree();
        return result;
    }

    /**
     * Appends the task's units after any existing ones, continuing the numbering, and does not
     * open them; the task name and a cleared unsaved flag are applied at the end, so loading
     * counts as a clean state.
     */
    public void loadTask(ExportTask task) {

        suppressChangeTracking = true;

        ClosableTabItem tabItem = tabItemHolder.getTabItem();
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(task.getName());
        }

        disableTimeoutCheckbox.setSelection(task.isDisableCursorTimeout());
        simplifiedProgressCheckbox.setSelection(task.isDisplaySimplifiedProgress());
        invalidCharReplacementText.setText(task.getInvalidCharReplacement());

        for (ExportUnit config : task.getExportUnits()) {
            TabTreeNode result = new TabTreeNode(units.size() + 1, config);
            units.add(result);
        }

        refreshTree();

        //reset state
        taskEditor.setTaskName(task.getName());
        unsavedChanges = false;
        suppressChangeTracking = false;
    }

    private void openUnit(TabTreeNode tabTreeNode) {

        // Invalid units have no editable tab and are left closed.
        if (tabTreeNode.isInvalid()) {
            return;
        }

        // A tab is built only once per unit; later calls just select the existing one.
        if (tabTreeNode.getTabItem() == null) {
            // The unit tab receives the current default folder and replacement character, plus
            // callbacks so its edits refresh the tree and mark this tab changed.
            ExportUnitTab unitTab = ExportTabFactory.createTab(tabFolder, tabTreeNode.getTarget(), defaultTargetFolder,
                this::refreshTree, this::markChanged, invalidCharReplacementText.getText());
            CTabItem tabItem = createTab(tabTitle(tabTreeNode.getNumber(), tabTreeNode.getTarget().getFormat()), unitTab);
            tabTreeNode.setTabItem(tabItem);

            // Clearing the node's reference on dispose lets a later openUnit build a fresh tab
            // after the user closes this one.
            tabItem.addDisposeListener((e) -> {
                tabTreeNode.setTabItem(null);
                if(!AppContext.getInstance().isShuttingDown()) {
                    // Not notified while the application is shutting down.
                    notifyChanged();
                }
            });

            unitTab.updateScrollSize();
            notifyChanged();
        }

        tabFolder.setSelection(tabFolder.indexOf(tabTreeNode.getTabItem()));
        // Editing is switched off once the unit is shown in its own tab.
        editUnitItem.setEnabled(false);
    }

    /**
     * Example: unit 3 gives "Export unit #3 - " followed by the format's description title;
     * removeUnits reuses this to retitle tabs after renumbering.
     */
    private String tabTitle(int unitIndex, ExportFormat format) {
        return "Export unit #" +
                unitIndex +
                " - " + format.getDescriptionTitle();
    }

    private void addSeparator(Composite content) {
        new Label(content, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(GridDataBuilder.fillDefaults().align(4, SWT.CENTER).create());
    }

    /**
     * The overview stacks the global options, a separator, and the units section in one column.
     */
    private Composite createOverviewTab(CTabFolder tabFolder) {

        Composite content = new Composite(tabFolder, SWT.NONE);
        content.setLayout(LayoutBuilder.fillDefaults().extendedMargins(8, 8, 8, 0)
                .spacing(0, 0).margins(0, 8).create());
        content.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());

        // Create global options
        createGlobalOptions(content);
        addSeparator(content);

        // Create export units table
        createUnitsSection(content);

        return content;
    }

    private void createGlobalOptions(Composite content) {

        Composite globalOptionsContainer = new Composite(content, SWT.NONE);
        globalOptionsContainer.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0)
                .create());
        globalOptionsContainer.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        Label section = new Label(globalOptionsContainer, 1);
        section.setText("Global export options");
        section.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        new OptionGroup(globalOptionsContainer, "Disables MongoDB idle cursor timeout. "
                + "This ensures a cursor never times out in the middle of an export operation.\n"
                + "(Uncheck this if you encounter issues with zombie cursors after exporting)")
                .withContent((Consumer<Composite>) (c) -> {
                    disableTimeoutCheckbox = new Button(c, SWT.CHECK);
                    disableTimeoutCheckbox.setText("Disable cursor timeout");
                    // Cursor timeout is disabled by default, while simplified progress defaults to
                    // off.
                    disableTimeoutCheckbox.setSelection(true);
                    disableTimeoutCheckbox.addSelectionListener(new RefreshListener(this));
                    setWidgetId(disableTimeoutCheckbox, "disableTimeoutCheckbox");
                });

        new OptionGroup(globalOptionsContainer,
                "Studio 3T will show a simplified progress report. "
                        + "Checking this option makes exporting large numbers of documents faster.")
                .withContent((Consumer<Composite>) (c) -> {
                    simplifiedProgressCheckbox = new Button(c, SWT.CHECK);
                    simplifiedProgressCheckbox.setText("Show simplified progress");
                    simplifiedProgressCheckbox.setSelection(false);
                    simplifiedProgressCheckbox.addSelectionListener(new ReloadListener(this));
                    setWidgetId(simplifiedProgressCheckbox, "showSimplifiedProgressCheckbox");
                });

        new OptionGroup(globalOptionsContainer,
                "The following characters are reserved by the Operating System\n"
                        + "and may cause issues if present in the name of a file:\n\n"
                        + NameTemplate.getReservedCharacters()
                        + "\n\n"
                        + "Studio 3T replaces these characters with the chosen character in database/collection names when exporting from the following sources:\n"
                        + "Server, Database, Collections, Views, GridFS buckets or System collections")
                .withContent((Consumer<Composite>) (c) -> {
                    c.setLayout(LayoutBuilder.fillDefaults().numColumns(3).spacing(0, 0).create());

                    Label l = new Label(c, SWT.NONE);
                    l.setText("Replace OS reserved characters in file names:");
                    invalidCharReplacementText = new Text(c, SWT.BORDER | SWT.CENTER);
                    invalidCharReplacementText.setText("_");
                    // At most one character, defaulting to underscore.
                    invalidCharReplacementText.setTextLimit(1);
                    invalidCharReplacementText.setLayoutData(GridDataBuilder.fillDefaults().hint(20, SWT.DEFAULT).align(4, 4).create());
                    // Rejects typed or pasted text containing reserved characters, so the field
                    // can never hold one; each accepted edit marks the tab changed.
                    invalidCharReplacementText.addVerifyListener(e -> {
                        boolean doit = !NameTemplate.containsReservedCharacters(e.text);
                        e.doit = doit;
                        if (doit) {
                            markChanged();
                        }
                    });
                    // Pushes the new value to units whose tab is currently open; closed units get
                    // the value when openUnit builds their tab.
                    invalidCharReplacementText.addModifyListener((e) -> {
                        for (TabTreeNode treeNode : units) {
                            CTabItem tabItem = treeNode.getTabItem();
                            if (tabItem != null) {
                                ExportUnitTab tab = (ExportUnitTab) tabItem.getControl();
                                tab.setFileBaseName(invalidCharReplacementText.getText());
                            }
                        }
                    });
                    setWidgetId(invalidCharReplacementText, "invalidCharReplacementTxt");
                });

        Composite optionContainer = new Composite(globalOptionsContainer, SWT.NONE);
        optionContainer.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0)
                .numColumns(2).create());
        optionContainer.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());

        Label l1 = new Label(optionContainer, SWT.NONE);
        l1.setText("Default target folder for new export units:");
        // Default target folder starts as the user's home directory.
        defaultTargetFolder = Paths.get(System.getProperty("user.home")).toString();
        // Whenever the chooser reports a path, it becomes the default and is applied as base path
        // to every open unit tab before the change is recorded.
        targetFolderChooser = new FileChooserField(optionContainer, (Consumer<String>) (s) -> {
            defaultTargetFolder = s;
            for (TabTreeNode tabTreeNode : units) {
                if (tabTreeNode.getTabItem() != null) {
                    ExportUnitTab tab = (ExportUnitTab) tabTreeNode.getTabItem().getControl();
                    tab.setBasePath(defaultTargetFolder);
                }
            }
            markChanged();
        }, () -> {
            // SWT's DirectoryDialog.open returns the chosen path, or null when the dialog is
            // cancelled.
            DirectoryDialog dlg = new DirectoryDialog(getShell());
            return dlg.open();
        }, true);
        targetFolderChooser.setPath(defaultTargetFolder);
    }

    private void createUnitsSection(Composite content) {

        Composite section = new Composite(content, SWT.NONE);
        section.setLayout(LayoutBuilder.fillDefaults().spacing(0, 0)
                .create());
        section.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).create());

        Label s1 = new Label(section, 1);
        s1.setText("Export units");
        s1.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Label full = new Label(section, 1);
        full.setText("Add export units from the toolbar or drag and drop");

        createUnitsTree(section);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void createUnitsTree(Composite section) {

        // The drop zone wraps the tree so the whole area accepts drops and can be highlighted
        // during a drag.
        DropZoneComposite dropZone = new DropZoneComposite(this, section, SWT.NONE);
        dropZone.setBackground(Theme.getColor("primary-background", section.getBackground()));
        dropZone.setForeground(Theme.getColor("text", section.getForeground()));
        dropZone.setLayout(LayoutBuilder.fillDefaults().spacing(3, 3).create());
        dropZone.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());

        Composite unitsTreeContainer = new Composite(dropZone, SWT.NONE);

        unitTree = new TreeViewer((Tree) ControlFactory.HEADER_LINES_FULL_TREE.createWidget(unitsTreeContainer));

        TreeViewerColumn unitNumberColumn = new TreeViewerColumn(unitTree, SWT.LEFT);
        unitNumberColumn.setLabelProvider(new RowNumberLabelProvider());
        unitNumberColumn.getColumn().setText("Unit #");
        unitNumberColumn.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(unitNumberColumn.getViewer());

        TreeViewerColumn sourceColumn = new TreeViewerColumn(unitTree, SWT.LEFT);
        sourceColumn.setLabelProvider(new SourceLabelProvider());
        sourceColumn.getColumn().setText("Source");
        sourceColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceColumn.getViewer());

        TreeViewerColumn sourceTypeColumn = new TreeViewerColumn(unitTree, SWT.LEFT);
        sourceTypeColumn.setLabelProvider(new TypeLabelProvider());
        sourceTypeColumn.getColumn().setText("Source type");
        sourceTypeColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceTypeColumn.getViewer());

        TreeViewerColumn targetColumn = new TreeViewerColumn(unitTree, SWT.LEFT);
        targetColumn.setLabelProvider(new TargetLabelProvider());
        targetColumn.getColumn().setText("Target");
        targetColumn.getColumn().setWidth(250);

        TreeViewerColumn targetTypeColumn = new TreeViewerColumn(unitTree, SWT.LEFT);
        targetTypeColumn.setLabelProvider(new ItemNameLabelProvider());
        targetTypeColumn.getColumn().setText("Format");
        targetTypeColumn.getColumn().setWidth(250);

        // Weights total 33, so source and target each take 12/33 of the spare width and the type
        // and format columns 4/33, never going below the given minimum pixel widths.
        TreeColumnLayout layout = new TreeColumnLayout();
        layout.setColumnData(unitNumberColumn.getColumn(), new ColumnWeightData(1, 40));
        layout.setColumnData(sourceColumn.getColumn(), new ColumnWeightData(12, 400));
        layout.setColumnData(sourceTypeColumn.getColumn(), new ColumnWeightData(4, 200));
        layout.setColumnData(targetColumn.getColumn(), new ColumnWeightData(12, 400));
        layout.setColumnData(targetTypeColumn.getColumn(), new ColumnWeightData(4, 200));

        unitsTreeContainer.setLayout(layout);
        unitsTreeContainer.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(4, 4).create());

        // Remove works on any non-empty selection, but edit requires every selected row to be
        // valid.
        unitTree.addSelectionChangedListener(event -> {
            IStructuredSelection treeSelection = event.getStructuredSelection();
            if (!treeSelection.isEmpty()) {
                editUnitItem.setEnabled(allValid(treeSelection));
                removeUnitItem.setEnabled(true);
            } else {
                editUnitItem.setEnabled(false);
                removeUnitItem.setEnabled(false);
            }
        });

        unitTree.setContentProvider(new UnitTreeContentProvider(this));
        unitTree.getTree().addMouseListener(new EditOnDoubleClickListener(this));
        unitTree.getTree().addKeyListener(new DeleteKeyListener(this));

        Menu contextMenu = new Menu(unitTree.getTree());
        unitTree.getTree().setMenu(contextMenu);
        contextMenu.addMenuListener(new UnitContextMenuListener(this, contextMenu));

        // The viewer is given the live units list, so later refreshTree calls show additions and
        // removals without a new input.
        unitTree.setInput(units);
        unitTree.refresh();

        // Only text transfers are accepted on the drop zone.
        DropTarget dropTarget = new DropTarget(dropZone, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[]{TextTransfer.getInstance()});

        // The handler gets the dragged tree nodes; it shows the export wizard for them and adds
        // units only when the dialog ends with OK.
        dropTarget.addDropListener(new DropHighlightHandler(this, dropZone, (Consumer<List>) (selectedItemCache) -> {
            if (!selectedItemCache.isEmpty()) {
                // A first node without a connection aborts the whole drop.
                if (((TreeNode) selectedItemCache.get(0)).getNodeData().getConnection() == null) {
                    return;
                }

                List sources = new ArrayList();
                for (Object item : selectedItemCache) {
                    TreeNode treeNode = (TreeNode) item;
                    sources.add(SourceFactory.createSource(treeNode));
                }
                SourceExportWizard wizard = new SourceExportWizard(sources);
                ExportDialog dialog = new ExportDialog(getShell(), wizard);
                if (dialog.open() == Window.OK) {
                    // addUnits suppresses tracking, so the change is recorded explicitly
                    // afterwards.
                    addUnits(sources, wizard.createExportOptions());
                    markChanged();
                }
            }
        }, dropZone));
    }

    /**
     * Stops at the first invalid row; an empty selection counts as all valid. Every element must
     * be an ExportTreeNode or the cast fails.
     */
    boolean allValid(IStructuredSelection treeSelection) {
        boolean allValid = true;
        Iterator it = treeSelection.iterator();
        while (it.hasNext()) {
            ExportTreeNode next = (ExportTreeNode) it.next();
            if (next.isInvalid()) {
                allValid = false;
                break;
            }
        }
        return allValid;
    }

    /**
     * Maps each selected row to its unit; a selected child LineTreeNode stands for its parent, so
     * a unit can appear twice if both are selected, which openUnit and removeUnits tolerate.
     */
    private List<TabTreeNode> getSelectedUnits() {
        IStructuredSelection selection = unitTree.getStructuredSelection();
        List<TabTreeNode> result = new ArrayList<>();
        for (Object obj : selection) {
            if (obj instanceof TabTreeNode) {
                result.add((TabTreeNode) obj);
            } else if (obj instanceof LineTreeNode) {
                result.add(((LineTreeNode) obj).getParent());
            }
        }
        return result;
    }

    /**
     * Invalid units are skipped; each valid one is opened or brought to front, leaving the last
     * one selected.
     */
    final void openSelected() {
        List<TabTreeNode> selectedUnits = getSelectedUnits();
        for (TabTreeNode unit : selectedUnits) {
            if (!unit.isInvalid()) {
                openUnit(unit);
            }
        }

    }

    /**
     * Disposing a unit's tab also clears its reference through the listener set in openUnit.
     * Survivors are then renumbered from 1 and open tabs retitled: removing #2 of three turns #3
     * into #2 with a tab titled "Export unit #2 - ...".
     */
    private void removeUnits(List<TabTreeNode> nodes) {

        for (TabTreeNode node : nodes) {
            units.remove(node);
            if (node.getTabItem() != null) {
                node.getTabItem().dispose();
            }
        }

        for (int i = 0; i < units.size(); i++) {
            TabTreeNode n = units.get(i);
            n.setNumber(i + 1);
            if (n.getTabItem() != null) {
                n.getTabItem().setText(tabTitle(n.getNumber(), n.getTarget().getFormat()));
            }
        }
        refreshTree();
        markChanged();
    }

    private void confirmRemove(List<TabTreeNode> nodes) {
        // Nothing is removed unless the user confirms the question dialog.
        String message = "This action will permanently delete the selected " + "export" + " units.\n\nAre you sure you want to proceed?";

        if (!DialogUtils.openQuestion(getShell(), "Delete " + "export" + " units", message)) {
            return;
        }

        removeUnits(nodes);
    }

    /**
     * Looks up the unit whose tab is selected; with the overview selected no unit matches and
     * nothing happens.
     */
    final void removeCurrentUnit() {
        TabTreeNode currentTabItem = null;
        for (TabTreeNode node : units) {
            CTabItem tabItem = node.getTabItem();
            if (tabItem != null && tabItem.equals(tabFolder.getSelection())) {
                currentTabItem = node;
                break;
            }
        }

        if (currentTabItem != null) {
            confirmRemove(Collections.singletonList(currentTabItem));
        }
    }

    final void removeSelectedUnits() {
        List<TabTreeNode> selectedUnits = getSelectedUnits();
        confirmRemove(selectedUnits);
    }

    /**
     * Every tree refresh also counts as a change, unless tracking is suppressed.
     */
    private void refreshTree() {
        unitTree.refresh();
        markChanged();
    }

    private CTabItem createTab(String title, ExportUnitTab unitTab) {
        CTabItem tabItem = TabFolderUtils.createItem(tabFolder, SWT.NONE);
        tabItem.setText(title);
        tabItem.setControl(unitTab);
        // Unit tabs are closable and selected as soon as they are created.
        tabItem.setShowClose(true);
        tabFolder.setSelection(tabFolder.indexOf(tabItem));

        // Disposing this composite also disposes each unit tab item, which could otherwise outlive
        // it in the folder.
        addDisposeListener((listener) -> {
            if (!tabItem.isDisposed()) {
                tabItem.dispose();
            }
        });

        return tabItem;
    }

    @Override
    public void refresh() {
        markChanged();
    }

    @Override
    public boolean confirmClose() {
        if (unsavedChanges) {
            TabFolderUtils.showTab(ExportUnitsTab.this);
            UnsavedChangesDialog dialog = new UnsavedChangesDialog(getShell(), taskEditor);
            return dialog.open() == Window.OK ? true : !unsavedChanges;
        }
        return true;
    }

    @Override
    public boolean tryClose(boolean aftermath) {
        boolean close = aftermath ? true : confirmClose();
        if (close) {
            tabItemHolder.dispose();
        }
        return close;
    }

    /**
     * Each unit is stored as its config map, its number, whether its tab is open, and whether that
     * tab is the selected one.
     */
    public void saveUnits(ExportTab state) {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (TabTreeNode n : units) {
            ExportUnit config = n.getTarget();
            TabState unitState = new TabState(config.toMap(), n.getNumber(), n.getTabItem() != null,
                    tabFolder.getSelection().equals(n.getTabItem()));
            maps.add(unitState.toMap());
        }
        state.set("units", maps);
    }

    @Override
    public State saveState() {
        ExportTab state = new ExportTab();
        storeState(state);
        state.set("taskName", taskEditor.getTaskName());
        state.set("defaultPath", defaultTargetFolder);
        saveUnits(state);
        state.set("unsavedChanges", unsavedChanges);
        return state;
    }

    @SuppressWarnings("unchecked")
    private void restoreUnits(ExportTab state) {
        List<Map<String, Object>> maps = (List<Map<String, Object>>) state.get("units");
        TabTreeNode tabItemSelected = null;
        List<TabTreeNode> corruptNodes = new ArrayList<>();
        for (Map<String, Object> m : maps) {
            TabState tabState = TabState.fromMap(m);
            ExportUnit config = ExportUnit.fromMap(tabState.unitMap);
            TabTreeNode treeItem = new TabTreeNode(tabState.unitNumber, config);
            units.add(treeItem);
            if (treeItem.isInvalid()) {
                corruptNodes.add(treeItem);
            } else {
                if (tabState.unitOpen) {
                    openUnit(treeItem);
                }
                if (tabState.tabSelected) {
                    tabItemSelected = treeItem;
                }
            }
            // Runs once per unit; the restoring constructor keeps tracking suppressed, so these
            // refreshes do not mark the tab changed.
            refreshTree();
        }
        // Any invalid unit sends the user to the overview; otherwise the saved selection is
        // restored if its tab is open, falling back to the overview.
        if (!corruptNodes.isEmpty()) {
            tabFolder.setSelection(0);
        } else if (tabItemSelected != null && tabItemSelected.getTabItem() != null) {
            tabFolder.setSelection(tabItemSelected.getTabItem());
        } else {
            tabFolder.setSelection(0);
        }

        // Deferred with asyncExec so the dialog opens after the restore has finished, with
        // tracking already back on.
        asyncExec(() -> {
            if (corruptNodes.isEmpty()) {
                return;
            }

            StringBuilder builder = new StringBuilder();

            for (TabTreeNode node : corruptNodes) {
                builder.append(
                        "- Export unit #" + node.getNumber() + " (" + node.getTarget()
                                .getSource().getSourceString() + ")\n");
            }

            // Button index 0 is "Remove disabled units" and index 1 is "Close"; the trailing 0 is
            // the default button index.
            int pressedButton = DialogUtils.openCustomDialog(Display.getCurrent().getActiveShell(),
                    "Export units restore failed",
                    (Function<Composite, Control>) c -> {
                        Composite content = new Composite(c, SWT.NONE);
                        content.setLayout(LayoutBuilder.swtDefaults().create());
                        Label label = new Label(content, SWT.WRAP);
                        label.setText(
                                "The following exports units could not be restored and have " + "been automatically disabled:");
                        Text corruptUnitsList = new Text(content, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
                        corruptUnitsList.setLayoutData(
                                GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false)
                                        .hint(-1, 100).create());
                        corruptUnitsList.setText(builder.toString());

                        Label explanation = new Label(content, SWT.WRAP);
                        explanation.setText("Disabled units cannot be viewed, executed or saved as a task.");
                        return content;
                    }, 1, new String[] {
                            "Remove disabled units", "Close"}, 0);

            // Removing here renumbers the remaining units and, with tracking active again, marks
            // the tab as changed.
            if (pressedButton == 0) {
                removeUnits(corruptNodes);
            }
        });
    }

}
