/*
 * Keeps one tab per saved task in the main window's tab folder. Each open method first calls
 * activateIfOpen, which looks the task up by its name-and-type pair in the openTabs bidirectional
 * map and brings an existing tab forward. Otherwise it builds a closable tab item, puts the task's
 * editor into it, selects it and records the tab under the task's key. A dispose listener removes
 * the entry when the tab goes away, and register rebinds a tab whose task key changed. The SQL
 * variants first check a licence feature and try to reopen the saved connection asynchronously
 * before building the tab.
 */
package t3.dataman.ui;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Control;

import t3.datacompare.ui.NameColumnSelectionListener;
import t3.dataman.migration.SqlMigrationTab;
import t3.dataman.sqlexport.ui.ExportEditor;
import t3.sqlnosql.connection.SqlConnectionInfo;
import t3.sqlnosql.jdbc.JdbcDatabase;
import app.task.BsonFolderImportTask;
import app.task.CollectionImportTask;
import app.task.CsvImportTask;
import app.task.DataCompareTask;
import app.task.ExportTask;
import app.task.JsonImportTask;
import app.task.MigrationToSqlTask;
import app.task.BsonArchiveImportTask;
import app.task.SqlImportTask;
import app.task.MigrationFromSqlTask;
import app.task.Task;
import app.tasks.ui.Refreshable;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.Futures;
import t3.utils.analytics.AppState;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionManager2;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.export.tabs.ExportUnitsTab;
import t3.utils.export.restore.BsonFolderRestoreTab;
import t3.utils.export.restore.CollectionRestoreTab;
import t3.utils.export.restore.CsvRestoreTab;
import t3.utils.export.restore.JsonRestoreTab;
import t3.utils.export.restore.RestoreTab;
import t3.utils.export.sqlimport.SqlImportTab;
import t3.utils.export.units2.SqlImportUnit;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.migration.SqlMigrationJob;
import t3.utils.sqlexport.SqlExportUnit;
import t3.utils.widgets.TabFolderUtils;
import t3.utils.widgets.tabs.BaseComposite;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;
import t3.utils.widgets.tabs.TabFolder2;

public class TabManager {
    /**
     * Created lazily by getInstance; the constructor reads AppContext.getInstance once, so the
     * window used is whatever that returns on the first call.
     */
    private static TabManager instance;
    private AppContext appWindow;
    /**
     * Maps a task's name-and-type pair to its open tab. As a Guava HashBiMap it allows one tab per
     * key and one key per tab, and put throws IllegalArgumentException if the tab is already bound
     * to a different key, which is why register rebinds by removing the old key before putting the
     * new one.
     */
    private BiMap<Pair, BaseComposite> openTabs;

    private TabManager() {
        this.appWindow = AppContext.getInstance();
        this.openTabs = HashBiMap.create();
    }

    public static TabManager getInstance() {
        if (instance == null) {
            instance = new TabManager();
        }

        return instance;
    }

    /**
     * Open here means registered, not necessarily still shown; entries leave the map only through
     * the dispose listener or a rebind in register.
     */
    private boolean isOpen(Task task) {
        return openTabs.containsKey(task.getNameAndType());
    }

    /**
     * Shows and focuses the tab only if the folder composite still has a tab item for it;
     * otherwise nothing happens.
     */
    private void activate(BaseComposite tab) {
        if (appWindow.getFolderComposite().findTabItem(tab) != null) {
            appWindow.getFolderComposite().showTab(tab);
            tab.setFocus();
        }
    }

    /**
     * Returns true whenever the key is registered, even if activate found no tab item, so callers
     * then open no new tab.
     */
    private boolean activateIfOpen(Task task) {
        if (isOpen(task)) {
            BaseComposite tab = openTabs.get(task.getNameAndType());
            activate(tab);
            return true;
        }
        return false;
    }

    /**
     * There are three cases. An unregistered tab is stored under the task's key and gets a dispose
     * listener. A tab already stored under another key, as when the task's name or type changed,
     * is moved to the new key. A tab already under the same key is left as is. The listener is
     * added only in the first case, and because it removes by tab rather than by key, it still
     * clears the entry after a rebind.
     */
    public void register(BaseComposite openTab, Task task) {
        BiMap<BaseComposite, Pair> rlMap = openTabs.inverse();
        Pair openTabNameAndType = rlMap.get(openTab);
        if (openTabNameAndType == null) {
            openTabs.put(task.getNameAndType(), openTab);
            removeOnDispose(openTab);
        } else {
            Pair taskNameAndType = task.getNameAndType();
            if (!openTabNameAndType.equals(taskNameAndType)) {
                openTabs.remove(openTabNameAndType);
                openTabs.put(taskNameAndType, openTab);
            }
        }
    }

    /**
     * Removal goes through the inverse view, using the control itself, so the entry disappears
     * whatever key it is stored under when the tab is disposed.
     */
    private void removeOnDispose(Control control) {
        control.addDisposeListener((DisposeEvent e) -> {
            BiMap<BaseComposite, Pair> rlMap = openTabs.inverse();
            rlMap.remove(control);

        });
    }

    // Method To OPEN a new TAB

    public void openDatabaseTab(ExportTask task) {
        // If the Tab is opened, focus on it
        if (activateIfOpen(task)) return;

        // Editing a new task
        FolderComposite fc = appWindow.getFolderComposite();
        TabFolder2 tf2 = fc.getTabFolder();
        // A fresh closable item with its close button shown; the export tab is created inside it
        // before the text and control are set.
        ClosableTabItem cti = fc.createTabItem(tf2, 0, false);
        cti.setShowClose(true);

        ExportUnitsTab exportTab = ExportUnitsTab.create(tf2, cti, task.getName());

        // The tab loads the object returned by task.copy(), not the task passed in, while the map
        // key below is taken from the task passed in.
        Task editTask = task.copy();
        exportTab.loadTask((ExportTask) editTask);

        String tabname = task.getName();
        cti.setText(tabname);

        //add the tab and put it into focus
        cti.setControl(exportTab);
        // The control is attached before the item is selected, then the window is updated for the
        // new tab.
        appWindow.getFolderComposite().selectTab(cti);
        appWindow.updateWindow(appWindow.getShell());

        // The dispose listener is attached before the entry is added; both refer to the same
        // exportTab, so closing the tab clears the entry.
        removeOnDispose(exportTab);

        openTabs.put(task.getNameAndType(), exportTab);
    }

    public void openDocumentTab(CsvImportTask task) {
        if (activateIfOpen(task)) return;

        FolderComposite fc = appWindow.getFolderComposite();
        TabFolder2 tf2 = fc.getTabFolder();
        ClosableTabItem cti = fc.createTabItem(tf2, 0, false);
        cti.setShowClose(true);

        // The tab is built from copyAsImport's result and its CSV unit, while the key is still
        // taken from the original task.
        CsvImportTask editTask = task.copyAsImport();
        CsvRestoreTab restoreTab =
                CsvRestoreTab.create(tf2, cti, editTask.getName(), editTask.getCsvImportUnit());

        String tabname = task.getName();
        cti.setText(tabname);

        cti.setControl(restoreTab);
        appWindow.getFolderComposite().selectTab(cti);
        appWindow.updateWindow(appWindow.getShell());

        removeOnDispose(restoreTab);

        openTabs.put(task.getNameAndType(), restoreTab);
    }

    public void openCollectionTab(BsonArchiveImportTask task) {
        if (activateIfOpen(task)) return;

        // Building the tab is left to the app window's openRestoreTab; only the dispose listener
        // and the map entry are handled here.
        RestoreTab restoreTab = appWindow.openRestoreTab(task);

        removeOnDispose(restoreTab);

        openTabs.put(task.getNameAndType(), restoreTab);
    }

    public void openViewTab(BsonFolderImportTask task) {
        if (activateIfOpen(task)) return;

        // Same delegation as openCollectionTab, through openBsonFolderRestoreTab.
        BsonFolderRestoreTab restoreTab = appWindow.openBsonFolderRestoreTab(task);

        removeOnDispose(restoreTab);

        openTabs.put(task.getNameAndType(), restoreTab);
    }

    public void openQueryTab(CollectionImportTask task) {
        if (activateIfOpen(task)) return;

        TabFolder2 tf = appWindow.getFolderComposite().getTabFolder();
        FolderComposite fc = tf.getFolderComposite();
        ClosableTabItem cti = fc.createTabItem(tf, 0, false);
        cti.setShowClose(true);
        // The tab gets the task's collection import unit directly; no copy is taken first, unlike
        // the CSV and export paths.
        CollectionRestoreTab restoreTab =
                CollectionRestoreTab.create(tf, cti, task.getName(), task.getCollectionImportUnit());

        String tabname = task.getName();
        cti.setText(tabname);

        cti.setControl(restoreTab);
        fc.selectTab(cti);
        appWindow.updateWindow(appWindow.getShell());

        removeOnDispose(restoreTab);

        openTabs.put(task.getNameAndType(), restoreTab);
    }

    public void openTableTab(JsonImportTask table) {
        if (activateIfOpen(table)) return;

        TabFolder2 tf = appWindow.getFolderComposite().getTabFolder();
        FolderComposite fc = tf.getFolderComposite();
        ClosableTabItem cti = fc.createTabItem(tf, 0, false);
        cti.setShowClose(true);
        // Built with the task's import units as getImportUnits returns them, without copying the
        // task first.
        JsonRestoreTab restoreTab =
                JsonRestoreTab.create(tf, cti, table.getName(), table.getImportUnits());

        String tabname = table.getName();
        cti.setText(tabname);

        cti.setControl(restoreTab);
        fc.selectTab(cti);
        appWindow.updateWindow(appWindow.getShell());

        removeOnDispose(restoreTab);

        openTabs.put(table.getNameAndType(), restoreTab);
    }

    public void openSqlImportTab(SqlImportTask task) {
        // An already open tab is activated before the licence check, so it stays reachable even if
        // the feature check would now fail.
        if (activateIfOpen(task)) return;

        // Check for SQL import license. If license not available, return
        if (!AppInfo.checkFeature(appWindow.getShell(), Feature.SQL_IMPORT)) {
            return;
        }

        // The saved connection id is read from the SQL unit that copySqlUnit returns and looked up
        // in the registry; the cast assumes the entry found is a SqlConnectionInfo.
        String connectionId = task.copySqlUnit().getConnectionId();
        SqlConnectionInfo connectionInfo =
                (SqlConnectionInfo) ConnectionRegistry.getInstance().findById(connectionId);
        if (connectionInfo == null) {
            // The connection no longer exists. Just open the tab with no connection
            openSqlImportTabWith(task, null);
        } else {
            // Try opening the connection:
            CompletableFuture<JdbcDatabase> fdb = appWindow.openSqlConnection(connectionInfo);
            // Both outcomes are handed to TabFolderUtils.asyncExec instead of building the tab
            // inside the future's callback. The error is dropped and treated like a missing
            // connection, so the user still gets the open-anyway dialog.
            Futures.onComplete(
                    fdb,
                    (jdbc) -> {
                        // Success:
                        TabFolderUtils.asyncExec(() -> openSqlImportTabWith(task, jdbc));
                    },
                    (error) -> {
                        // Failed:
                        TabFolderUtils.asyncExec(() -> openSqlImportTabWith(task, null));
                    });
        }
    }

    /**
     * Builds the SQL import tab with jdbc, or with no connection. When jdbc is null the user must
     * confirm first. Declining returns without creating or registering any tab, and accepting
     * clears the unit's SQL connection before the tab is built.
     */
    private void openSqlImportTabWith(SqlImportTask task, @Nullable JdbcDatabase jdbc) {
        SqlImportUnit unit = (SqlImportUnit) task.copySqlUnit().getImportUnit();
        String tabname = task.getName();
        if (jdbc == null) {
            boolean doOpen = DialogUtils.confirm(appWindow.getShell(),
                    "Failed to open SQL connection",
                    "The SQL connection that was used when configuring this import cannot be reopened. "
                            + "This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.\n\n"
                            + "Do you wish to open the import screen with this configuration anyway? "
                            + "The functionality will be limited until you provide a working SQL connection.",
                    "Open anyway");
            if (!doOpen) {
                return;
            }

            unit.setSqlConnection(null);
        }

        // Logged only once the tab is going to open, after any declined dialog has already
        // returned.
        AppState.INSTANCE.logOpenedSqlImportTab();

        TabFolder2 tf = appWindow.getFolderComposite().getTabFolder();
        ClosableTabItem cti = appWindow.getFolderComposite().createTabItem(tf, 0, false);
        cti.setShowClose(true);
        cti.setText(tabname);

        // jdbc may be null here, and the tab then starts without a connection.
        SqlImportTab restoreTab = SqlImportTab.create(tf, cti, unit, tabname, jdbc);

        cti.setControl(restoreTab);
        appWindow.getFolderComposite().selectTab(cti);

        removeOnDispose(restoreTab);

        openTabs.put(task.getNameAndType(), restoreTab);
    }

    public void openSqlMigrationTab(MigrationFromSqlTask task) {
        // Same flow as openSqlImportTab, but gated by SQL_MIGRATION and keyed on the migration
        // job's source connection, which is found with findConnection rather than findById.
        if (activateIfOpen(task)) return;

        // Check for SQL migration license. If license not available, return
        if (!AppInfo.checkFeature(appWindow.getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        SqlConnectionInfo connectionInfo =
                (SqlConnectionInfo) ConnectionRegistry.getInstance().findConnection(task.copyMigrationUnit().getSourceConnectionId());
        if (connectionInfo == null) {
            // The connection no longer exists. Just open the tab with no connection
            openSqlMigrationTabWith(task, null);
        } else {
            // Try opening the connection:
            CompletableFuture<JdbcDatabase> fdb = appWindow.openSqlConnection(connectionInfo);
            Futures.onComplete(
                    fdb,
                    (db) -> {
                        // Success:
                        TabFolderUtils.asyncExec(() -> openSqlMigrationTabWith(task, db));
                    },
                    (error) -> {
                        // Failed:
                        TabFolderUtils.asyncExec(() -> openSqlMigrationTabWith(task, null));
                    });
        }
    }

    /**
     * Mirrors openSqlImportTabWith for a migration job: with a null connection and a confirmed
     * dialog, the job's source connection id is cleared, so the tab starts without a source.
     */
    private void openSqlMigrationTabWith(MigrationFromSqlTask task, @Nullable JdbcDatabase jdbc) {
        SqlMigrationJob job = task.copyMigrationUnit();
        String tabname = task.getName();
        if (jdbc == null) {
            boolean doOpen = DialogUtils.confirm(appWindow.getShell(),
                    "Failed to open SQL connection",
                    "The SQL connection that was used when configuring this import cannot be reopened. "
                            + "This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.\n\n"
                            + "Do you wish to open the import screen with this configuration anyway? "
                            + "The functionality will be limited until you provide a working SQL connection.",
                    "Open anyway");
            if (!doOpen) {
                return;
            }

            job.setSourceConnectionId(null);
        }

        AppState.INSTANCE.logOpenedMigrationFromSqlTab();

        TabFolder2 tf = appWindow.getFolderComposite().getTabFolder();
        ClosableTabItem cti = appWindow.getFolderComposite().createTabItem(tf, 0, false);
        cti.setShowClose(true);
        cti.setText(tabname);

        // createFromJob receives both the job and jdbc, which is null on the no-connection path.
        SqlMigrationTab tab = SqlMigrationTab.createFromJob(tf, cti, job, tabname, jdbc);

        cti.setControl(tab);
        appWindow.getFolderComposite().selectTab(cti);

        removeOnDispose(tab);

        openTabs.put(task.getNameAndType(), tab);
    }

    public void openSqlExportTab(MigrationToSqlTask task) {
        // Export to SQL uses the same SQL_MIGRATION feature check; the connection looked up is the
        // job's target, not its source.
        if (activateIfOpen(task)) return;

        // Check for SQL migration license. If license not available, return
        if (!AppInfo.checkFeature(appWindow.getShell(), Feature.SQL_MIGRATION)) {
            return;
        }

        String connectionId = task.copyMigrationUnit().getTargetConnectionId();
        SqlConnectionInfo connectionInfo =
                (SqlConnectionInfo) ConnectionRegistry.getInstance().findById(connectionId);
        if (connectionInfo == null) {
            // The connection no longer exists. Just open the tab with no connection
            openSqlExportTabWith(task, null);
        } else {
            // Try opening the connection:
            CompletableFuture<JdbcDatabase> fdb = appWindow.openSqlConnection(connectionInfo);
            Futures.onComplete(
                    fdb,
                    (db) -> {
                        // Success:
                        TabFolderUtils.asyncExec(() -> openSqlExportTabWith(task, db));
                    },
                    (error) -> {
                        // Failed:
                        TabFolderUtils.asyncExec(() -> openSqlExportTabWith(task, null));
                    });
        }
    }

    /**
     * Only exports that use a SQL connection need jdbc. If usesSqlConnection is false, a null jdbc
     * goes straight on to the tab, with no dialog and no change to the unit.
     */
    private void openSqlExportTabWith(MigrationToSqlTask task, @Nullable JdbcDatabase jdbc) {
        SqlExportUnit export = task.copyMigrationUnit().getExportUnit();
        String tabname = task.getName();
        if (export.usesSqlConnection() && jdbc == null) {
            boolean doOpen = DialogUtils.confirm(appWindow.getShell(),
                    "Failed to open SQL connection",
                    "The SQL connection that was used when configuring this export cannot be reopened. "
                            + "This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.\n\n"
                            + "Do you wish to open the export screen with this configuration anyway? "
                            + "The functionality will be limited until you provide a working SQL connection.",
                    "Open anyway");
            if (!doOpen) {
                return;
            }

            export.setSqlConnection(null);
        }

        AppState.INSTANCE.logOpenedMigrationToSqlTab();

        TabFolder2 tf = appWindow.getFolderComposite().getTabFolder();
        ClosableTabItem cti = appWindow.getFolderComposite().createTabItem(tf, 0, false);
        cti.setShowClose(true);
        cti.setText(tabname);

        ExportEditor tab = ExportEditor.create(tf, cti, export, tabname, jdbc);

        cti.setControl(tab);
        appWindow.getFolderComposite().selectTab(cti);

        removeOnDispose(tab);

        openTabs.put(task.getNameAndType(), tab);
    }

    /**
     * No licence check or connection opening happens here, unlike the SQL tabs: both connection
     * ids come from the stored comparison result and are resolved synchronously through
     * ConnectionManager2.
     */
    public void openDataCompareTab(DataCompareTask task) {
        if (activateIfOpen(task)) return;

        java.util.UUID srcId = task.getComparisonResult().getSourceConnectionId();
        java.util.UUID dstId = task.getComparisonResult().getTargetConnectionId();

        Connection2 srcConn = ConnectionManager2.getInstance().findConnection(srcId);
        Connection2 dstConn = ConnectionManager2.getInstance().findConnection(dstId);

        AppState.INSTANCE.logOpenedDataCompareAndSync();

        TabFolder2 tf = appWindow.getFolderComposite().getTabFolder();
        ClosableTabItem cti = appWindow.getFolderComposite().createTabItem(tf, 0, false);
        cti.setShowClose(true);
        cti.setText(task.getName());

        NameColumnSelectionListener tab =
                NameColumnSelectionListener.create(tf, cti, task.getName(), appWindow.getConnectionTree());

        cti.setControl(tab);
        appWindow.getFolderComposite().selectTab(cti);

        // The comparison is loaded only after the tab is attached and selected, using the two
        // connections found above.
        tab.loadComparison(srcConn, dstConn, task.getComparisonResult());

        removeOnDispose(tab);

        openTabs.put(task.getNameAndType(), tab);
    }

    /**
     * Does nothing unless the task has a registered tab that implements Refreshable; tabs of other
     * types are left as they are.
     */
    public void refreshTab(Task task) {
        if (isOpen(task)) {
            BaseComposite tab = openTabs.get(task.getNameAndType());
            if (tab instanceof Refreshable) {
                Refreshable refreshableTab = (Refreshable) tab;
                refreshableTab.refresh();
            }
        }
    }

    /** Opens an output tab nested in the given one, for one database or collection of a tool run. */
    public t3.utils.tools.dump.OutputTabItem openTab(t3.utils.console.OutputTab parent, Object connection, Object database,
            Object collection, String title, int bufferSize, String[] command) {
        // The returned item is not put into openTabs, so activateIfOpen and refreshTab never see
        // it.
        return t3.utils.tools.dump.OutputTabItem.open(parent, title, bufferSize);
    }
}
