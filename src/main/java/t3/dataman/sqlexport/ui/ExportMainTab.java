/*
 * Builds the main export tab: a settings area for the source connection, the target kind (server
 * or directory) and the SQL format, then a toolbar, then a checkbox table of export units. User
 * actions go through listener classes that write to the shared editor's job and mark the tab
 * dirty. Job property changes come back through onGlobalChange, which refreshes the target view or
 * the format and revalidates. The constructor fills editor fields (settingsPanel, both connection
 * boxes, unitsViewer) that the listener classes read, so it must run before they are used.
 * Disposing the tab detaches the job listener and closes the target connection on a new thread.
 */
package t3.dataman.sqlexport.ui;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import db.sqlnosql.SqlFormat;
import app.utils.Platform;
import t3.utils.connman.Connection3;
import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.server.ServerConnectionBox;
import t3.utils.gui.ColumnViewerEditorActivationFilter;
import t3.utils.gui.FileChooserField;
import t3.utils.gui.ImageLoader;
import t3.utils.sqlexport.ExportJobProperty;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.state.State;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;

public final class ExportMainTab extends BaseComposite {

    final ExportEditor editor;

    /**
     * Index 0 is Server and index 1 is Directory. ConnectionTypeListener and refreshSourceView
     * both depend on this order.
     */
    final Combo connectionTypeCombo;

    /**
     * Shows either serverPanel or directoryPanel inside stackComposite, depending on whether the
     * job exports to a server.
     */
    private final StackLayout stackLayout;
    private final Composite stackComposite;
    private final Composite serverPanel;
    private final Composite directoryPanel;

    private final FileChooserField directoryChooser;
    final Combo formatCombo;
    /**
     * Holds the export formats in the same order as formatCombo's items, so a combo index maps
     * directly to an entry here.
     */
    final List<SqlFormat> formats;
    /**
     * Kept so updateTargetEditing can swap this column's editing support when the target kind or
     * connection changes.
     */
    private final TableViewerColumn targetColumn;

    List<ExportUnit> units;

    private final static String TAB_NAME = "MainTab";

    public ExportMainTab(final ExportEditor editor,
                         final Composite parent,
                         final int style) {
        super(parent, style);
        this.editor = editor;
        setLayout(LayoutBuilder.fillDefaults().create());

        Composite c = new Composite(this, SWT.NONE);
        c.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        c.setLayout(LayoutBuilder.fillDefaults().extendedMargins(0, 0, 5, 0).create());
        editor.settingsPanel = new Composite(c, SWT.NONE);
        editor.settingsPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        editor.settingsPanel.setLayout(LayoutBuilder.swtDefaults().numColumns(2).horizontalSpacing(0).create());

        /*
         *   ----------- Source panel ------------------
        */

        Composite c0 = new Composite(editor.settingsPanel, 0);
        c0.setLayout(LayoutBuilder.fillDefaults().spacing(0, 3).extendedMargins(0, 0,
                3, 3).numColumns(2).create());
        c0.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 1)
                .align(4, 4).create());

        editor.sourceConnectionBox = CollectionTreeBinder.create(c0,
                "MongoDB source connection: ", true);

        // Stores the chosen connection's id on the job, or clears it when the selection is null,
        // then hands the connection to the editor.
        editor.sourceConnectionBox.addConnectionListener((Consumer<Connection3>) selected -> {
            if (selected == null) editor.job.setSourceConnectionId((UUID) null);
            else editor.job.setSourceConnectionId(selected.getId());
            editor.setSourceConnection(selected);
            markDirty();
        });

        // Restores a saved job's source connection into the box. With no job input or no stored
        // connection, the box is left unset.
        if (editor.getJobInput() != null && editor.job.getSourceConnection() != null) {
            editor.sourceConnectionBox.setConnection(editor.job.getSourceConnection());
        }

        Composite c1 = new Composite(editor.settingsPanel, 0);
        c1.setLayout(LayoutBuilder.swtDefaults().extendedMargins(0, 3, 0, 0).margins(0, 0).create());
        c1.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(false, false).create());
        Label l = new Label(c1, 0);
        l.setText("SQL target connection/directory: ");
        l.setLayoutData(GridDataBuilder.swtDefaults().grab(false,
                true).align(SWT.LEFT, SWT.CENTER).create());

        Composite c2 = new Composite(editor.settingsPanel, 0);
        c2.setLayout(LayoutBuilder.swtDefaults().numColumns(3).margins(0, 0).create());
        c2.setLayoutData(GridDataBuilder.swtDefaults().align(4, 4).grab(true, false).create());

        connectionTypeCombo = new Combo(c2, 8);
        connectionTypeCombo.setItems(new String[]{"Server", "Directory"});

        stackComposite = new Composite(c2, 0);
        stackLayout = new StackLayout();
        stackComposite.setLayout(stackLayout);
        // The hint gives the stack a 64-pixel preferred width, and grab lets it expand beyond
        // that.
        stackComposite.setLayoutData(GridDataBuilder.swtDefaults().align(4, SWT.CENTER)
                .hint(new Point(64, -1)).grab(true, true).create());
        serverPanel = new Composite(stackComposite, 0);
        serverPanel.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).create());

        // The ExportListener keeps the editor's target connection and the target column's editing
        // in step with this box.
        editor.targetConnectionBox = new ServerConnectionBox(serverPanel,
                new ExportListener(this, editor), false);
        editor.targetConnectionBox.initialize();

        Shell shell = getShell();
        // Opens the directory dialog at the job's current target directory, or blank when none is
        // set. SWT's DirectoryDialog returns null when the user cancels.
        Supplier<String> locationChooser = () -> {
            DirectoryDialog dialog = new DirectoryDialog(shell,
                    SWT.SAVE);
            dialog.setText("Select Target Directory for Exported SQL Files");
            dialog.setFilterPath(StringUtils.
                    trimToEmpty(editor.job.getTargetDirectory()));
            return dialog.open();
        };

        directoryPanel = new Composite(stackComposite, 0);
        directoryPanel.setLayout(LayoutBuilder.swtDefaults().margins(0, 0).create());
        // A picked directory is written to the job, then target editing is rechecked, because only
        // an existing directory enables file editing.
        directoryChooser = new FileChooserField(directoryPanel, (Consumer<String>) newDirectory -> {
            editor.job.setTargetDirectory(newDirectory);
            updateTargetEditing();
            markDirty();
        }, locationChooser);
        directoryChooser.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

        connectionTypeCombo.addSelectionListener(
                new ConnectionTypeListener(this, editor));

        Composite c4 = new Composite(c2, 0);
        c4.setLayout(LayoutBuilder.swtDefaults().numColumns(2).margins(0, 0).spacing(5, 0).create());
        c4.setLayoutData(GridDataBuilder.swtDefaults().align(4, SWT.CENTER).grab(false, true).create());
        Label typeLabel = new Label(c4, 0);
        typeLabel.setText("Type: ");
        // The combo items are built from this same list, which keeps the combo indices and the
        // list indices aligned.
        formats = SqlFormat.availableExportFormats();
        formatCombo = new Combo(c4, SWT.READ_ONLY | SWT.DROP_DOWN);
        formatCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        formatCombo.setItems(formats.stream()
                .map(SqlFormat::getDisplayName).toArray(String[]::new));
        formatCombo.addSelectionListener(new FormatSelectionListener(this, editor));

        Composite c5 = new Composite(this, 0);
        c5.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        c5.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());

        ToolBar toolBar = new ToolBar(c5, SWT.RIGHT);
        if (Platform.isMac()) toolBar.setForeground(getForeground());
        toolBar.setLayoutData(GridDataBuilder.fillDefaults().create());
        toolBar.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(ImageLoader.getImage(
                "/t3/utils/fc/16x16/add_gt.png"));
        addItem.setText("Add export units");
        addItem.setToolTipText("Add export units");
        addItem.addSelectionListener(new AddUnitsListener(this, editor));

        Connection3 initialConnection = editor.getSourceConnection();
        // The add button starts enabled only for a connected source, and the listener below keeps
        // it in step. The disposed check skips events that arrive after the button is gone.
        addItem.setEnabled(initialConnection != null
                && initialConnection.isConnected());

        editor.sourceConnectionBox.addConnectionListener((Consumer<Connection3>) selected -> {
            if (addItem.isDisposed()) return;
            addItem.setEnabled(selected != null && selected.isConnected());
        });

        ToolItem mappingItem = new ToolItem(toolBar, SWT.PUSH);
        mappingItem.setImage(ImageLoader.getImage(
                "/t3/utils/fc/16x16/pencil.png"));
        mappingItem.setText("Mappings");
        mappingItem.setToolTipText("Edit relationship mappings");
        mappingItem.addSelectionListener(new EditMappingsListener(this, editor));
        // The mapping and remove buttons start disabled. The selection listener further down
        // enables them once any unit is selected.
        mappingItem.setEnabled(false);

        ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(ImageLoader.getImage(
                "/t3/utils/fc/16x16/delete_gt.png"));
        removeItem.setText("Remove");
        removeItem.setToolTipText("Remove export unit(s)");
        removeItem.addSelectionListener(new RemoveUnitsListener(this, editor));
        removeItem.setEnabled(false);

        TabFolderUtils.adjustToolBar(toolBar, 16);

        Link link = new Link(c5, 0);
        link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.BEGINNING, SWT.CENTER)
                .indent(Platform.isMac() ? 0 : 6, Platform.isMac() ? 2 : 0)
                .create());
        link.setText("<a>How to set up the migration</a>");
        link.addSelectionListener(new HelpLinkListener(this, editor));

        Composite c6 = new Composite(this, 0);
        c6.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        Table table = (Table) ControlFactory.CHECK_TABLE.createWidget(c6);
        editor.unitsViewer = new CheckboxTableViewer(table);

        editor.unitsViewer.setCheckStateProvider(new UnitCheckStateProvider(this, editor));
        // Ticking a row sets that unit's included flag. The refresh then redraws the rows from the
        // unit state, and validation reruns.
        editor.unitsViewer.addCheckStateListener(evt -> {
            ExportUnit unit = (ExportUnit) evt.getElement();
            unit.setIncluded(evt.getChecked());
            editor.unitsViewer.refresh();
            editor.validate();
        });

        TableColumn col1 = new TableColumn(table, 0);
        col1.setText("Source database");
        TableViewerColumn vCol1 = new TableViewerColumn(
                editor.unitsViewer, col1);
        vCol1.setLabelProvider(new SourceDatabaseLabelProvider(this, editor));

        TableColumn col2 = new TableColumn(table, 0);
        col2.setText("Source collection");
        TableViewerColumn vCol2 = new TableViewerColumn(
                editor.unitsViewer, col2);
        vCol2.setLabelProvider(new SourceCollectionLabelProvider(this, editor));

        TableColumn col3 = new TableColumn(table, 0);
        col3.setText("Target file/database");
        targetColumn = new TableViewerColumn(
                editor.unitsViewer, col3);
        targetColumn.setLabelProvider(new TargetLabelProvider(this, editor));
        // Target editing depends on the job mode and the target connection. It is therefore set as
        // soon as the column exists, and reset whenever either of those changes.
        updateTargetEditing();

        TableColumn col4 = new TableColumn(table, 0);
        col4.setText("Mapping");
        TableViewerColumn vCol4 = new TableViewerColumn(
                editor.unitsViewer, col4);
        vCol4.setLabelProvider(new MappingLabelProvider(this, editor));

        // Equal weights split the table width evenly across the four columns.
        final TableColumnLayout tableColumnLayout =
                new TableColumnLayout();
        tableColumnLayout.setColumnData(col1, new ColumnWeightData(1));
        tableColumnLayout.setColumnData(col2, new ColumnWeightData(1));
        tableColumnLayout.setColumnData(col3, new ColumnWeightData(1));
        tableColumnLayout.setColumnData(col4, new ColumnWeightData(1));
        c6.setLayout(tableColumnLayout);

        // The target column gets no fixed editing support here; updateTargetEditing assigns it.
        vCol1.setEditingSupport(new SourceDatabaseEditingSupport(this, editor.unitsViewer, editor));
        vCol2.setEditingSupport(new SourceCollectionEditingSupport(this, editor.unitsViewer, editor));
        vCol4.setEditingSupport(new MappingEditingSupport(this, editor.unitsViewer, editor));

        TableViewerEditor.create(editor.unitsViewer,
                new ColumnViewerEditorActivationFilter(editor.unitsViewer), 40);

        editor.unitsViewer.getTable().setHeaderVisible(true);
        editor.unitsViewer.getTable().setLinesVisible(false);
        // The viewer input is expected to be a List, which is turned straight into an array. Any
        // other input type would fail the cast.
        editor.unitsViewer.setContentProvider(
                (IStructuredContentProvider) input -> ((List<?>) input).toArray());

        editor.unitsViewer.setInput(editor.job.getUnits());

        // The menu starts empty; ContextMenuListener fills it each time it opens.
        Menu menu = new Menu(table);
        table.setMenu(menu);
        menu.addMenuListener(new ContextMenuListener(this, editor, menu));

        editor.unitsViewer.addSelectionChangedListener(evt -> {
            mappingItem.setEnabled(!editor.getSelectedUnits().isEmpty());
            removeItem.setEnabled(!editor.getSelectedUnits().isEmpty());
        });
        editor.unitsViewer.getTable().addKeyListener(new TableKeyListener(this, editor, table));

        setupDragAndDrop();

        // Syncs the type combo, the visible panel, the directory field and the format combo with
        // the job before the tab is shown.
        refreshSourceView();

        // The listener is kept in a variable so the dispose handler can remove that same object
        // from the job.
        Consumer<ExportJobProperty> listener = this::onGlobalChange;
        editor.job.addListener(listener);
        addDisposeListener(event -> {
            editor.job.removeListener(listener);
            // Closing the target connection runs on a new thread, so disposal returns without
            // waiting for it.
            new Thread(() -> editor.closeTargetConnection(false)).start();
        });
    }

    /**
     * Runs on every job property change. A change of export mode refreshes the whole target view,
     * a format change refreshes only the format combo, and every change revalidates.
     */
    private void onGlobalChange(final ExportJobProperty e) {
        if (ExportJobProperty.ExportToServer.equals(e)) {
            refreshSourceView();
        } else if (ExportJobProperty.TargetSqlFormat.equals(e)) {
            refreshTargetFormat();
        }
        editor.validate();
    }

    /**
     * Picks the target column's editing. Table editing needs server mode and an open target
     * connection. File editing needs directory mode and an existing directory. Anything else gets
     * NoTargetEditingSupport; for example, directory mode with an unset or missing path falls to
     * that last case.
     */
    public void updateTargetEditing() {

        String dir = editor.job.getTargetDirectory();
        // trimToEmpty avoids passing null to File; a blank path does not count as a directory in
        // the check below.
        File loc = new File(StringUtils.trimToEmpty(dir));

        if (editor.job.isExportToServer() && editor.targetConnection != null) {

            targetColumn.setEditingSupport(
                    new ServerTargetEditingSupport(this, editor.unitsViewer));
        } else if (!editor.job.isExportToServer() && loc.isDirectory()) {

            targetColumn.setEditingSupport(
                    new DirectoryTargetEditingSupport(this, editor.unitsViewer));
        } else {

            targetColumn.setEditingSupport(new NoTargetEditingSupport(this, editor.unitsViewer));
        }
    }

    /**
     * Aligns the target widgets with the job: the directory path, the combo selection and the
     * visible panel for the current mode. It then relabels the rows and finally refreshes the
     * format combo.
     */
    private void refreshSourceView() {

        String dir = StringUtils.
                trimToEmpty(editor.job.getTargetDirectory());
        directoryChooser.setPath(dir);
        if (editor.job.isExportToServer()) {

            connectionTypeCombo.select(0);
            stackLayout.topControl = serverPanel;
        } else {

            connectionTypeCombo.select(1);
            stackLayout.topControl = directoryPanel;
        }
        // Re-laying out the stack composite is what makes the StackLayout show the newly chosen
        // top control.
        stackComposite.layout(true, true);
        // Labels are updated because the target column shows tables or files depending on the
        // mode.
        editor.unitsViewer.refresh(true, false);

        refreshTargetFormat();
    }

    /**
     * The format can only be changed for directory export. In server mode the combo is disabled
     * but still shows the job's format. A format missing from the list gives index -1, which SWT's
     * select ignores, so the previous selection stays.
     */
    private void refreshTargetFormat() {

        formatCombo.setEnabled(!editor.job.isExportToServer());

        int idx = formats.indexOf(editor.job.getTargetSqlFormat());
        formatCombo.select(idx);
    }

    /**
     * Lets rows be moved by drag and drop within the table, using a text transfer.
     * UnitDragListener and UnitDropListener handle the data.
     */
    private void setupDragAndDrop() {

        Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
        editor.unitsViewer.addDragSupport(DND.DROP_MOVE, types, new UnitDragListener(this));
        editor.unitsViewer.addDropSupport(DND.DROP_MOVE, types, new UnitDropListener(this, editor.unitsViewer));
    }

    @Override
    public final State createState() {
        return new MainTabState(this);
    }

}
