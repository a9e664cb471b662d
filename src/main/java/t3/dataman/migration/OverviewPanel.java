/*
 * Builds the Overview tab of an SQL migration and hands its widgets to the shared SqlMigrationTab:
 * the constructor stores the source connection box, the target connection binder, the run tool
 * item and the units viewer in fields of the tab, so the tab's own methods can act on them. Source
 * connection events go through SourceConnectionListener, which swaps the tab's SQL connection and
 * refreshes the table, while a target connection choice is written into the job's target
 * connection id. The units table reads the job's unit list on every refresh, a row's check box
 * sets whether that unit is included in the job, and the two target columns are edited in place.
 * During a drag the selected units are kept in selectedUnits, and this panel is passed to
 * TableDropAdapter.
 */
package t3.dataman.migration;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.Connection3;
import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.server.ServerConnectionBox;
import t3.utils.export.server.ServerConnectionListener;
import t3.utils.gui.ImageLoader;
import t3.utils.migration.ImportUnit;
import t3.utils.state.State;
import t3.utils.widgets.ControlFactory;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;

/**
 * The Overview tab of an SQL migration: the source SQL connection, the target MongoDB connection,
 * and the list of import units, which can be added from tables, edited, reordered by dragging,
 * included or excluded, removed and run.
 */
class OverviewPanel extends BaseComposite {

    /**
     * The owning tab; the constructor assigns its contentComposite, previewPanel, progressSink,
     * runToolItem and unitsViewer fields.
     */
    final SqlMigrationTab tab;

    /**
     * The units being dragged, or null while no drag runs.
     */
    List<ImportUnit> selectedUnits;

    OverviewPanel(SqlMigrationTab tab, CTabFolder parent, int style) {
        super(parent, style);
        this.tab = tab;
        setLayout(LayoutBuilder.fillDefaults().margins(5, 5).spacing(5, 5).create());

        // Two-column grid: each label sits in the first column and its control in the second.
        tab.contentComposite = new Composite(this, SWT.NONE);
        tab.contentComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        tab.contentComposite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(8, 5).create());

        new Label(tab.contentComposite, SWT.NONE).setText("SQL source connection:");
        // Assigned to the tab before initialize() is called, because
        // SourceConnectionListener.onConnected reads the connection back through tab.previewPanel.
        tab.previewPanel = new ServerConnectionBox(tab.contentComposite, new SourceConnectionListener(), false);
        tab.previewPanel.initialize();

        Composite target = new Composite(tab.contentComposite, SWT.NONE);
        // Spans both columns of contentComposite and has its own two-column grid for the binder's
        // label and control.
        target.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());
        target.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        tab.progressSink = CollectionTreeBinder.create(target, "MongoDB target connection: ", true);
        // Selecting the saved connection before the listener is added keeps this restore from
        // writing the id back and refreshing the title.
        if (tab.job.getTargetConnectionId() != null) {
            tab.progressSink.selectConnection(tab.job.getTargetConnectionId());
        }
        // The cast fixes the lambda's target type as Consumer<Connection3>; a null connection
        // clears the job's target id.
        tab.progressSink.addConnectionListener((Consumer<Connection3>) connection -> {
            tab.job.setTargetConnectionId(connection == null ? null : connection.getId());
            tab.refreshTitle();
        });

        createToolBar();
        createUnitsTable();
    }

    /**
     * A two-column bar: the tool items on the left and the help link pushed to the right end.
     */
    private void createToolBar() {
        Composite bar = new Composite(this, SWT.NONE);
        bar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        bar.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

        ToolBar toolBar = new ToolBar(bar, SWT.RIGHT | SWT.FLAT);
        ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
        addItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/add_gt.png"));
        addItem.setText("Add tables");
        addItem.setToolTipText("Add import units from tables of the SQL connection");
        addItem.addSelectionListener(new ShowListener(this, tab));

        ToolItem editItem = new ToolItem(toolBar, SWT.PUSH);
        editItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/pencil.png"));
        editItem.setText("Edit mappings");
        editItem.setToolTipText("Open the selected import units");
        editItem.addSelectionListener(new ShowDetailsListener(this, tab));

        ToolItem bulkItem = new ToolItem(toolBar, SWT.PUSH);
        bulkItem.setText("Bulk edit");
        bulkItem.setToolTipText("Edit the target and options of the selected import units");
        bulkItem.addListener(SWT.Selection, e -> tab.bulkEditUnits());

        ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
        removeItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/delete_gt.png"));
        removeItem.setText("Remove");
        removeItem.setToolTipText("Remove the selected import units");
        removeItem.addSelectionListener(new HideListener(this, tab));

        new ToolItem(toolBar, SWT.SEPARATOR);
        // Stored in the tab so code there can reach it; it starts enabled only if a source
        // connection already exists when the panel is built.
        tab.runToolItem = new ToolItem(toolBar, SWT.PUSH);
        tab.runToolItem.setText("Run selected units");
        tab.runToolItem.setToolTipText("Run the selected import units");
        tab.runToolItem.addListener(SWT.Selection, e -> tab.runMigration());
        tab.runToolItem.setEnabled(tab.sqlConnection != null);

        Link help = new Link(bar, SWT.NONE);
        help.setText("<a>How to set up the migration</a>");
        help.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
        help.addSelectionListener(new ShellListener(this, tab));
    }

    /**
     * Builds the check-box table of import units and wires checking, editing, double-click, the
     * Delete key and drag-and-drop reordering.
     */
    private void createUnitsTable() {
        Composite tableComposite = new Composite(this, SWT.NONE);
        tableComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        Table table = (Table) ControlFactory.CHECK_TABLE.createWidget(tableComposite);
        table.setHeaderVisible(true);
        CheckboxTableViewer viewer = new CheckboxTableViewer(table);
        tab.unitsViewer = viewer;

        // Every column gets weight 1 in addColumn, so the three columns share the width equally;
        // the layout is set on the composite only after all columns exist.
        TableColumnLayout layout = new TableColumnLayout();
        addColumn(viewer, layout, "Source table", new SqlNameLabelProvider(this, tab), null);
        addColumn(viewer, layout, "Target database", new NameLabelProvider(this, tab), new TargetEditingSupport(viewer, true));
        addColumn(viewer, layout, "Target collection", new DescriptionLabelProvider(this, tab), new TargetEditingSupport(viewer, false));
        tableComposite.setLayout(layout);

        // The input is ignored and the rows are the job's units in list order, so the table shows
        // whatever order job.getUnits() holds at each refresh.
        viewer.setContentProvider((IStructuredContentProvider) input -> tab.job.getUnits().toArray());
        viewer.setCheckStateProvider(new CheckStateProvider(this, tab));
        // Checking or unchecking stores the inclusion flag on the unit, then refreshes the whole
        // viewer so every row's labels are recomputed from the new state.
        viewer.addCheckStateListener(e -> {
            ((ImportUnit) e.getElement()).setIncludedInJob(e.getChecked());
            viewer.refresh();
            tab.refreshTitle();
        });
        viewer.addDoubleClickListener(e -> tab.openSelectedUnits());
        // The Delete key calls tab.removeSelectedUnits.
        table.addListener(SWT.KeyDown, e -> {
            if (e.keyCode == SWT.DEL) {
                tab.removeSelectedUnits();
            }
        });

        // Plain text is only the carrier of the drag; the units themselves travel in
        // selectedUnits.
        Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
        viewer.addDragSupport(DND.DROP_MOVE, types, new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                // The drag is cancelled (doit false) when no unit is selected.
                selectedUnits = tab.getSelectedUnits();
                event.doit = !selectedUnits.isEmpty();
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                // A fixed string, needed only to satisfy the text transfer type.
                event.data = "import units";
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                // Cleared when the drag ends, whether it was dropped or cancelled, which restores
                // the null-while-idle rule of the field.
                selectedUnits = null;
            }
        });
        viewer.addDropSupport(DND.DROP_MOVE, types, new TableDropAdapter(this, viewer));
        // Set last, after the content, check state and label providers, so the first population
        // uses all of them.
        viewer.setInput(tab.job);
    }

    /**
     * Adds one column with the given labels; a null editing support leaves the column read-only.
     */
    private static void addColumn(CheckboxTableViewer viewer, TableColumnLayout layout, String title,
                                  GreyedLabelProvider labels, EditingSupport editing) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        TableColumn tableColumn = column.getColumn();
        tableColumn.setText(title);
        column.setLabelProvider(labels);
        if (editing != null) {
            column.setEditingSupport(editing);
        }
        layout.setColumnData(tableColumn, new ColumnWeightData(1));
    }

    @Override
    public State createState() {
        return new MainTabType(this);
    }

    /**
     * Edits the target database or collection of a unit in place.
     */
    private final class TargetEditingSupport extends EditingSupport {
        /**
         * True edits the unit's target database, false its target collection.
         */
        private final boolean database;
        private final CellEditor editor;

        TargetEditingSupport(CheckboxTableViewer viewer, boolean database) {
            super(viewer);
            this.database = database;
            // One text editor per column, created on the table and reused for every row.
            this.editor = new TextCellEditor(viewer.getTable());
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return editor;
        }

        @Override
        protected boolean canEdit(Object element) {
            return true;
        }

        @Override
        protected Object getValue(Object element) {
            ImportUnit unit = (ImportUnit) element;
            String value = database ? unit.getTargetDatabase() : unit.getTargetCollection();
            // A null target is shown as empty text because TextCellEditor only accepts String
            // values.
            return value == null ? "" : value;
        }

        @Override
        protected void setValue(Object element, Object value) {
            ImportUnit unit = (ImportUnit) element;
            // The typed text is trimmed and stored as is, so clearing a cell stores an empty
            // string rather than null.
            String text = ((String) value).trim();
            if (database) {
                unit.setTargetDatabase(text);
            } else {
                unit.setTargetCollection(text);
            }
            // Relabels only the edited row; a null property list means all its labels are
            // recomputed.
            getViewer().update(element, null);
            tab.refreshTitle();
        }
    }

    /**
     * Takes the SQL connection the box has opened as the source of the tab, or lets it go.
     */
    private final class SourceConnectionListener implements ServerConnectionListener {
        @Override
        public void onConnected() {
            // The previous connection is closed only when it is a different object, so a repeated
            // callback with the same connection does not close the one being kept.
            JdbcDatabase connection = tab.previewPanel.getConnection();
            if (tab.sqlConnection != null && tab.sqlConnection != connection) {
                tab.closeSourceConnection();
            }
            tab.setSourceConnection(connection);
            // The viewer refresh goes through runOnUiThread with the table, as JFace viewers must
            // be touched on the SWT display thread; refreshTitle is called directly.
            TabFolderUtils.runOnUiThread(tab.unitsViewer.getTable(), () -> tab.unitsViewer.refresh());
            tab.refreshTitle();
        }

        @Override
        public void onDisconnected() {
            // Closes the tab's source connection and updates the title.
            tab.closeSourceConnection();
            tab.refreshTitle();
        }
    }
}
