/*
 * Edits and runs a MongoDB to SQL migration job held as a private copy of the job passed to
 * create. The copy is compared with a saved baseline through toMap to mark the tab title as
 * modified, and edits to units go through methods that keep per-unit listeners in step, refresh
 * the table, revalidate and mark the tab dirty. Running validates the chosen units, copies the
 * whole job, picks the same units in the copy by position and runs them on a background thread,
 * posting the outcome to the status line with TabFolderUtils.runAsync. The target SQL connection
 * is owned here: replacing or closing it closes the old one.
 */
package t3.dataman.sqlexport.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.DBObject;

import app.task.MigrationToSqlTask;
import app.tasks.ui.Refreshable;
import app.tasks.ui.TaskSaveHandler;
import app.tasks.ui.TaskToolBar;
import app.utils.NamedThread;
import t3.dataman.migration.SqlMigrationTab;
import t3.dataman.ui.TabManager;
import t3.sqlnosql.jdbc.JdbcDatabase;
import t3.utils.connman.Connection3;
import t3.utils.export.restore.CollectionTreeBinder;
import t3.utils.export.server.ServerConnectionBox;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.sqlexport.ExportUnit;
import t3.utils.sqlexport.ExportUnitProperty;
import t3.utils.sqlexport.SqlExportUnit;
import t3.utils.sqlexport.mongomappings.SchemaMapping;
import t3.utils.state.State;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.LayoutBuilder;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.TabFolder2;

/**
 * The MongoDB to SQL migration tab: a toolbar to save the job as a task and run it, the main tab
 * with the source and target and the table of export units, and a status line with what keeps the
 * job from running. The fields below are set by {@link ExportMainTab}'s constructor.
 */
public final class ExportEditor extends BaseComposite implements Refreshable {

    /** The documents read from each collection to find its tables and columns. */
    private static final int SAMPLE_SIZE = 1000;

    /**
     * The live job the tabs edit; always a copy, never the object given to create.
     */
    final SqlExportUnit job;
    /**
     * The saved task's job as given to create; null for a new job.
     */
    private final SqlExportUnit jobInput;
    /**
     * Copy taken at load or save that isModified compares against; null for a new job or after
     * refresh, in which case the title gets no "*".
     */
    private SqlExportUnit savedJob;
    private final TaskSaveHandler jobEditor;
    /**
     * Kept so a removed unit's listener can be detached from it.
     */
    private final Map<ExportUnit, MappingChangeListener> unitListeners = new HashMap<>();

    Composite settingsPanel;
    CollectionTreeBinder sourceConnectionBox;
    ServerConnectionBox targetConnectionBox;
    CheckboxTableViewer unitsViewer;
    /**
     * Set by updateTargetConnection and cleared by closeTargetConnection, which closes it.
     */
    volatile JdbcDatabase targetConnection;
    private volatile Connection3 sourceConnection;

    private final ExportMainTab mainTab;
    private final Label statusLabel;

    /**
     * Opens the tab for a job; a job of a saved task comes with its name and, when the task writes
     * to a server, the SQL connection that was opened for it.
     */
    public static ExportEditor create(TabFolder2 folder, ClosableTabItem tabItem, SqlExportUnit job, String taskName, JdbcDatabase connection) {
        // The original job is handed on as the input only when it belongs to a named task.
        ExportEditor editor = new ExportEditor(folder, job.copy(), taskName == null ? null : job, taskName);
        if (taskName != null) {
            // A separate copy, so edits to the live job never change the baseline.
            editor.savedJob = job.copy();
        }
        // The box is given the connection first so updateTargetConnection can take it from there
        // before the main tab refreshes its target fields.
        if (connection != null) {
            editor.targetConnectionBox.setConnection(connection);
            editor.updateTargetConnection();
            editor.mainTab.updateTargetEditing();
        }
        editor.afterCreate();
        return editor;
    }

    private ExportEditor(Composite parent, SqlExportUnit job, SqlExportUnit jobInput, String taskName) {
        super(parent, SWT.NONE);
        this.job = job;
        this.jobInput = jobInput;
        setLayout(LayoutBuilder.fillDefaults().margins(3, 3).spacing(0, 5).create());

        jobEditor = new TaskSaveHandler(taskName, this::getWarnings, getShell(),
                (Function<String, MigrationToSqlTask>) this::newTaskForName,
                (Consumer<MigrationToSqlTask>) task -> {
                    savedJob = task.copyMigrationUnit().copy();
                    ClosableTabItem item = getTabItem();
                    if (item != null && !item.isDisposed()) {
                        item.setText(getTaskName());
                    }
                    TabManager.getInstance().register(this, task);
                    refreshStatus();
                }, this::runAllUnits);
        // The main run action runs all included units; the extra entry runs only the units
        // selected in the table.
        new TaskToolBar(this, 0, jobEditor, "Run migration",
                Collections.singletonList(new Pair<>("Run selected units", (Runnable) this::runSelectedUnits)));

        mainTab = new ExportMainTab(this, this, SWT.NONE);
        mainTab.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // Units already in the job get their listeners here, each notified once of its current
        // mapping.
        for (ExportUnit unit : job.getUnits()) {
            listenTo(unit);
        }

        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        // Called only after the label exists, since validate does nothing without it.
        validate();

        // Daemon timer, so it does not keep the program alive; first run after one second, then
        // every second.
        Timer timer = new Timer("SQL export status", true);
        timer.schedule(new PollingTask(this, timer), 1000, 1000);
    }

    // ------------------------------------------------------------------ job input and state

    /**
     * The job of the task the tab was opened for, or null for a new job.
     */
    public SqlExportUnit getJobInput() {
        return jobInput;
    }

    @Override
    public State createState() {
        return mainTab.createState();
    }

    String getTaskName() {
        return jobEditor.getTaskName();
    }

    private MigrationToSqlTask newTaskForName(String taskName) {
        return new MigrationToSqlTask(taskName, job.copy());
    }

    @Override
    public void refresh() {
        // Dropping the baseline means the title shows no "*" until a new save sets one.
        savedJob = null;
        refreshStatus();
    }

    private boolean isModified() {
        // Example: for task "T" with a baseline whose map differs from the job's map this is true;
        // a job with no task name or no baseline is never modified.
        return savedJob != null && jobEditor.getTaskName() != null && !savedJob.toMap().equals(job.toMap());
    }

    /**
     * Brings the title and the status line up to date; callable from any thread.
     */
    public void refreshStatus() {
        // Runs on the UI thread, so worker threads may call it; only a task's tab is retitled,
        // e.g. "T*" for an unsaved change to task "T".
        TabFolderUtils.runAsync(this, () -> {
            ClosableTabItem item = getTabItem();
            if (jobEditor.getTaskName() != null && item != null && !item.isDisposed()) {
                String title = jobEditor.getTaskName() + (isModified() ? "*" : "");
                // The text is set only when it differs from what is shown.
                if (!title.equals(item.getText())) {
                    item.setText(title);
                }
            }
        });
    }

    /**
     * Shows on the status line what keeps the included units from running.
     */
    public void validate() {
        // Does nothing before the label is created and after it is disposed.
        if (statusLabel == null || statusLabel.isDisposed()) {
            return;
        }
        List<String> issues = job.validate(job.getIncludedUnits());
        // Only the first issue is shown.
        statusLabel.setText(issues.isEmpty() ? "Ready to run" : issues.get(0));
        layout(true, true);
    }

    private List<String> getWarnings() {
        return job.validate(job.getIncludedUnits());
    }

    // ------------------------------------------------------------------ connections

    public Connection3 getSourceConnection() {
        return sourceConnection;
    }

    public void setSourceConnection(Connection3 connection) {
        this.sourceConnection = connection;
        validate();
    }

    /**
     * Takes the connection that the target box has opened, closing the one held before.
     */
    public void updateTargetConnection() {
        JdbcDatabase opened = targetConnectionBox.getConnection();
        // A different connection replaces the old one, which is closed while the job keeps its
        // connection setting; the same object is kept open. When the box has none, the old one is
        // closed and the job's target id is left as it was.
        if (opened != targetConnection) {
            closeTargetConnection(false);
        }
        targetConnection = opened;
        if (opened != null) {
            job.setTargetConnectionId(opened.getDescriptor().getId());
        }
    }

    /**
     * Closes the target connection; when asked, the job lets it go too.
     */
    public void closeTargetConnection(boolean forgetInJob) {
        JdbcDatabase connection = targetConnection;
        // The field is cleared before closing, so it ends null even when closing throws.
        targetConnection = null;
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception e) {
                // Failures to close are only logged.
                Logger.warn(e, "Closing the target SQL connection failed");
            }
        }
        if (forgetInJob) {
            job.setSqlConnection(null);
        }
    }

    // ------------------------------------------------------------------ units

    public List<ExportUnit> getSelectedUnits() {
        List<ExportUnit> result = new ArrayList<>();
        // Each selected element is cast, so the viewer's input must contain only export units.
        for (Object element : ((IStructuredSelection) unitsViewer.getSelection()).toList()) {
            result.add((ExportUnit) element);
        }
        return result;
    }

    private void listenTo(ExportUnit unit) {
        MappingChangeListener listener = new MappingChangeListener(this, unit);
        unitListeners.put(unit, listener);
        unit.addListener(listener);
        // Notified once at once so the unit's current mapping is handled as if it had just
        // changed.
        listener.accept(ExportUnitProperty.MongoSchemaMapping);
    }

    /**
     * Asks for collections of the source connection and adds a unit for each, with the mapping
     * that a sample of its documents suggests.
     */
    public void addUnits() {
        Connection3 source = sourceConnection;
        // Without a connected source nothing is asked or added.
        if (source == null || !source.isConnected()) {
            return;
        }
        CollectionPickerDialog picker = new CollectionPickerDialog(getShell(), source);
        if (picker.open() != Window.OK) {
            return;
        }
        for (String[] collection : picker.getSelectedCollections()) {
            // Up to SAMPLE_SIZE documents of each chosen collection are read on the calling
            // thread, and the mapping is inferred from them.
            List<DBObject> sample = source.getDB(collection[0]).getCollection(collection[1]).find().limit(SAMPLE_SIZE).toArray();
            ExportUnit unit = new ExportUnit(collection[0], collection[1]);
            unit.setSchemaMapping(SchemaMapping.infer(collection[1], sample));
            job.addUnit(unit);
            listenTo(unit);
        }
        unitsViewer.refresh();
        validate();
        markDirty();
    }

    public void removeSelectedUnits() {
        List<ExportUnit> selected = getSelectedUnits();
        if (selected.isEmpty()) {
            return;
        }
        for (ExportUnit unit : selected) {
            // Each listener is detached before its unit leaves the job.
            MappingChangeListener listener = unitListeners.remove(unit);
            if (listener != null) {
                unit.removeListener(listener);
            }
        }
        job.removeUnits(selected);
        unitsViewer.refresh();
        validate();
        markDirty();
    }

    /**
     * Opens the mapping of each selected unit: its tables, and their columns' names, types and
     * whether they are written.
     */
    public void editMappings() {
        for (ExportUnit unit : getSelectedUnits()) {
            if (unit.getSchemaMapping() == null) {
                continue;
            }
            // The dialog edits a copy made through toMap and fromMap, so cancelling leaves the
            // unit's mapping untouched and OK swaps the copy in.
            SchemaMapping copy = SchemaMapping.fromMap(unit.getSchemaMapping().toMap());
            // The SQL format is the open server's when exporting to a server with a connection,
            // otherwise the job's target format.
            if (new MappingDialog(getShell(), unit, copy, job.isExportToServer() && targetConnection != null
                    ? targetConnection.getConnectionInfo().getSqlFormat() : job.getTargetSqlFormat()).open() == Window.OK) {
                unit.setSchemaMapping(copy);
                markDirty();
            }
        }
    }

    public void editTargetTable(ExportUnit unit) {
        InputDialog dialog = new InputDialog(getShell(), "Target table", "Name of the table on the SQL server:",
                unit.getTargetTable(), text -> text.trim().isEmpty() ? "The name must not be empty" : null);
        if (dialog.open() == Window.OK) {
            unit.setTargetTable(dialog.getValue().trim());
            markDirty();
        }
    }

    public void editTargetFile(ExportUnit unit) {
        InputDialog dialog = new InputDialog(getShell(), "Target file", "Name of the SQL file in the target directory:",
                unit.getTargetFile(), text -> text.trim().isEmpty() || text.contains(File.separator) ? "Enter a file name" : null);
        if (dialog.open() == Window.OK) {
            unit.setTargetFile(dialog.getValue().trim());
            markDirty();
        }
    }

    // ------------------------------------------------------------------ running

    private void runAllUnits() {
        runUnits(job.getIncludedUnits());
    }

    public void runSelectedUnits() {
        runUnits(getSelectedUnits());
    }

    private void runUnits(List<ExportUnit> units) {
        List<String> issues = job.validate(units);
        // If any issue is found nothing runs and only the first issue is shown.
        if (!issues.isEmpty()) {
            DialogUtils.openWarning(getShell(), "Cannot run the migration", issues.get(0));
            return;
        }
        if (SqlExportUnit.isUnlicensed()) {
            // The dialog is informational; the run still goes ahead afterwards.
            showRowLimitDialog(getShell());
        }
        // The run works on a copy, so edits made while it runs do not reach it; each unit is
        // matched by its position, e.g. the unit at index 2 of the job becomes index 2 of the
        // copy.
        SqlExportUnit snapshot = job.copy();
        List<ExportUnit> toRun = new ArrayList<>();
        for (ExportUnit unit : units) {
            toRun.add(snapshot.getUnits().get(job.getUnits().indexOf(unit)));
        }
        statusLabel.setText("Running...");
        // Runs off the UI thread; a failure is logged and shown in an error dialog, and either way
        // the final message goes to the status line.
        NamedThread.factory("MongoDB to SQL migration").newThread(() -> {
            String result;
            try {
                snapshot.runUnits(toRun);
                result = "Migration finished";
            } catch (Exception e) {
                Logger.warn(e, "MongoDB to SQL migration failed");
                result = "Migration failed: " + e.getMessage();
                String message = result;
                TabFolderUtils.runAsync(this, () -> DialogUtils.showErrorDetails(getShell(), "Error during migration", message, e));
            }
            String status = result;
            TabFolderUtils.runAsync(this, () -> {
                // The tab may have been closed while the migration ran.
                if (!statusLabel.isDisposed()) {
                    statusLabel.setText(status);
                }
            });
        }).start();
    }

    /**
     * Tells that an unlicensed migration writes at most 1,000 documents of each collection.
     */
    public static void showRowLimitDialog(Shell shell) {
        SqlMigrationTab.showRowLimitDialog(shell);
    }
}
