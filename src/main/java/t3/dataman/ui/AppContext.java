package t3.dataman.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import t3.dataman.mongodb.app.ConnectionTreeContext;
import t3.service.api.ConnectionService;
import t3.utils.connman.Connection2;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.collectionview.PreferenceTab;
import t3.utils.gui.collectionview.PreferencesDialog;
import t3.utils.settings.AppSettings;
import t3.utils.widgets.tabs.FolderComposite;
import t3.utils.widgets.tabs.PrimaryTabFolderComposite;

/**
 * The main window of the application: its shell with the menu bar, the toolbar and the
 * {@link DataManagerWindow} (connection tree and primary tab folder). There is one per program
 * run, reached through {@link #getInstance()}.
 */
public class AppContext {

    private static AppContext instance;

    /** The main shell; both names are used by the listeners of this package. */
    final Shell shell;
    final Shell mainShell;

    /** Set by the connection controller when it is created for this window. */
    public ConnectionTreeContext connectionController;

    /** The recent connections, most recent first; the connection controller keeps it. */
    public final List<Connection2> recentEntries = new ArrayList<>();

    ToolItem connectItem;
    ToolItem migrationToolItem;

    private ToolItem disconnectItem;
    private DataManagerMenu menu;
    private DataManagerWindow window;
    private ConnectionService connectionService;
    private volatile boolean shuttingDown;
    private boolean startupFinished;

    private AppContext(Shell shell) {
        this.shell = shell;
        this.mainShell = shell;
    }

    /**
     * Creates the main window object on the given shell. Its content is built by {@link #open()}.
     */
    public static AppContext create(Shell shell) {
        instance = new AppContext(shell);
        return instance;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public Shell getShell() {
        return shell;
    }

    public boolean isDisposed() {
        return shell.isDisposed();
    }

    /** True once the main window has begun to close. */
    public boolean isShuttingDown() {
        return shuttingDown;
    }

    public void setConnectionService(ConnectionService connectionService) {
        this.connectionService = connectionService;
    }

    public ConnectionService getConnectionService() {
        return connectionService;
    }

    /** The connection controller of this window. */
    public ConnectionTreeContext getApplication() {
        return connectionController;
    }

    /** The content of the window: connection tree and primary tab folder. */
    public DataManagerWindow getDataManagerWindow() {
        return window;
    }

    /** The connection tree panel. */
    public DataManagerWindow getTree() {
        return window;
    }

    public FolderComposite getFolderComposite() {
        return window.getFolderComposite();
    }

    /**
     * Builds the content of the main window and opens it.
     */
    public void open() {
        shell.setText(AppInfo.getName());
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        shell.setLayout(layout);
        shell.addShellListener(new ShellCloseHandler(this));

        ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        window = new DataManagerWindow(shell, this);
        window.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        menu = new DataManagerMenu(this, shell);
        createToolItems(toolBar);
        updateActions();

        Rectangle area = primaryMonitorArea(shell.getDisplay());
        int width = Math.min(1280, area.width * 9 / 10);
        int height = Math.min(860, area.height * 9 / 10);
        shell.setBounds(area.x + (area.width - width) / 2, area.y + (area.height - height) / 2, width, height);
        shell.open();
        window.getTree().setFocus();
    }

    private static Rectangle primaryMonitorArea(Display display) {
        Monitor monitor = display.getPrimaryMonitor();
        return monitor != null ? monitor.getClientArea() : display.getClientArea();
    }

    private void createToolItems(ToolBar toolBar) {
        connectItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        connectItem.setText("Connect");
        connectItem.setToolTipText("Open the connection manager, or a recent connection from the arrow");
        connectItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server.png"));
        connectItem.addSelectionListener(new RecentConnectionsDropDownListener(this, toolBar));

        disconnectItem = new ToolItem(toolBar, SWT.PUSH);
        disconnectItem.setText("Disconnect");
        disconnectItem.setToolTipText("Close the connection of the selected server");
        disconnectItem.setImage(ImageLoader.getImage("/t3/utils/fc/connection/16x16/database_server_delete.png"));
        disconnectItem.addSelectionListener(new DisconnectToolListener(window));
    }

    /**
     * Sets the enabled state of the toolbar and menu entries from the tree selection.
     */
    public void updateActions() {
        if (window == null || window.isDisposed()) {
            return;
        }
        boolean connected = window.getSelectedConnection() != null;
        if (disconnectItem != null && !disconnectItem.isDisposed()) {
            disconnectItem.setEnabled(connected);
        }
        if (menu != null) {
            menu.updateActions(connected);
        }
    }

    /** Brings the toolbar and menu entries up to date after the tabs of a window have changed. */
    public void updateWindow(Shell windowShell) {
        updateActions();
    }

    /** Called when the selection of the connection tree changes. */
    void handleSelection() {
        updateActions();
    }

    /** Clears the tree selection when the tree is clicked outside of its items. */
    void handleMouseDown() {
        window.clearSelectionIfOutside();
        updateActions();
    }

    /** Opens the selected node of the connection tree (a double click or the Enter key). */
    void openSelected() {
        window.openSelected();
    }

    void openSelectedItem() {
        window.openSelected();
    }

    /** Refreshes the selected node of the connection tree. */
    void refresh() {
        window.refresh();
    }

    /** Removes the given nodes from the connection tree. */
    public void removeNodes(List nodes) {
        window.removeNodes(nodes);
    }

    /**
     * Called by the primary tab folder whenever its selection changes.
     */
    public void folderSelected(PrimaryTabFolderComposite folder) {
        updateActions();
    }

    /**
     * Brings the given shell to the front, restoring it when minimized.
     */
    public void activate(Shell target) {
        if (target == null || target.isDisposed()) {
            return;
        }
        if (target.getMinimized()) {
            target.setMinimized(false);
        }
        target.forceActive();
    }

    /**
     * Called once the startup has ended: directly, or when the first-run dialog is closed. Opens
     * the connection manager when the settings ask for it at startup.
     */
    public void onStartupFinished() {
        if (startupFinished || isDisposed()) {
            return;
        }
        startupFinished = true;
        Logger.info("Startup finished");
        activate(shell);
        PrimaryTabFolderComposite folder = window.getFolderComposite();
        if (folder != null && !folder.isDisposed()) {
            folder.activateContent();
        }
        if (AppSettings.getInstance().isConnectionManagerEnabled() && connectionController != null) {
            shell.getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    connectionController.openConnectDialog();
                }
            });
        }
    }

    /**
     * Opens the preferences on the given tab (null for the first one). When they are saved, the
     * Quickstart page shows the options as they now stand.
     */
    public void showPropertiesDialog(Shell parent, PreferenceTab tab) {
        PreferencesDialog.open(parent, tab, null, settingsChanged -> {
            PrimaryTabFolderComposite folder = window.getFolderComposite();
            if (folder != null && !folder.isDisposed()) {
                folder.refreshContent();
            }
        });
    }

    /** Whether the main window may close now. */
    boolean canClose() {
        return true;
    }

    /** Called when the main window is about to close. */
    void onClosing() {
        shuttingDown = true;
    }

    private final t3.utils.collectionview.ViewServices services = new t3.utils.collectionview.ViewServices();

    /** What the collection and documents views are given: connections, settings, document converters. */
    public t3.utils.collectionview.ViewServices getServices() {
        return services;
    }

    private final java.util.Map<String, Boolean> resultsTabSelected = new java.util.HashMap<>();

    /** The key of a window of the application. */
    public String getWindowId(Shell shell) {
        return t3.utils.widgets.TabFolderUtils.getShellKey(shell);
    }

    /** Records whether the Result tab of the active query tab of the window is the selected one. */
    public void setResultsTabSelected(String windowId, boolean selected) {
        resultsTabSelected.put(windowId, selected);
    }

    /** Brings the tool bar and menu entries of the window up to date. */
    public void updateToolbars(Shell shell) {
        updateActions();
    }

    /** Opens a tab with the documents of a collection, in the folder new tabs go to. */
    public CollectionTab openCollectionTab(t3.utils.connman.Connection3 connection, String database, String collection) {
        return CollectionTab.open(this, connection, database, collection);
    }

    /** Opens a read-only tab with the documents of a view of the database. */
    public ViewTab openViewTab(t3.utils.connman.Connection3 connection, String database, t3.utils.connman.ViewDefinition view) {
        return ViewTab.open(this, connection, database, view);
    }

    private final t3.utils.tasks.TaskFactory taskFactory = new t3.utils.tasks.TaskFactory();
    private final t3.utils.tasks.TaskSettings taskSettings = new t3.utils.tasks.TaskSettings();

    /** Makes the background tasks that show their output in this window. */
    public t3.utils.tasks.TaskFactory getTaskFactory() {
        return taskFactory;
    }

    /** The scheduler of the background tasks and what they share. */
    public t3.utils.tasks.TaskSettings getSettings() {
        return taskSettings;
    }

    /** Ends the task last made once the jobs submitted for it have run. */
    public void finish() {
        taskFactory.finish(taskSettings.getScheduler());
    }

    private final t3.compare.engine.ComparisonRunner comparisonRunner = new t3.compare.engine.ComparisonRunner();

    /** Compares and syncs the collections of the data comparisons of this window. */
    public t3.compare.engine.ComparisonRunner getComparisonRunner() {
        return comparisonRunner;
    }

    /** The connection tree, whose open connections the data comparisons choose from. */
    public DataManagerWindow getConnectionTree() {
        return window;
    }

    /** Moves the focus to the shell, so that a field being edited there applies its value before a task is saved. */
    public void prepareForSave(Shell shell) {
        if (shell != null && !shell.isDisposed()) {
            shell.forceFocus();
        }
    }

    // ------------------------------------------------------------------------------------------
    // The administration tools opened from the connection tree: indexes, stored functions,
    // current operations, users and roles
    // ------------------------------------------------------------------------------------------

    private final t3.dataman.index.DocumentTools documentTools = new t3.dataman.index.DocumentTools();

    /** Builds the indexes of the index editors and shows them in the connection tree. */
    public ConnectionTreeContext getIndexManager() {
        return connectionController;
    }

    /** Finds the open connections of this window by their id. */
    public ConnectionTreeContext getConnectionManager() {
        return connectionController;
    }

    /** Writes index definitions as JSON text and parses the JSON the user writes. */
    public t3.dataman.index.DocumentTools getDocumentTools() {
        return documentTools;
    }

    /** Brings the toolbar and menu entries up to date for the shell. */
    public void updateShell(Shell shell) {
        updateActions();
    }

    public void activateWindow(Shell target) {
        activate(target);
    }

    /** Adds a tab for the content that the factory builds in the folder new tabs go to, and shows it. */
    private <T extends org.eclipse.swt.widgets.Control> T openTab(String title,
            java.util.function.Function<t3.utils.widgets.tabs.TabFolder2, T> factory) {
        FolderComposite folders = getFolderComposite();
        t3.utils.widgets.tabs.TabFolder2 folder = folders.getTabFolder();
        t3.utils.widgets.tabs.ClosableTabItem item = folders.createTabItem(folder, SWT.NONE, true);
        T content = factory.apply(folder);
        item.setControl(content);
        item.setText(title);
        folders.selectTab(item);
        return content;
    }

    /** Opens the manager of the stored JavaScript functions of a database. */
    public t3.dataman.function.tab.FunctionManagerPanel openFunctionManager(t3.utils.connman.Connection3 connection,
            String database) {
        return openTab(t3.dataman.function.tab.FunctionManagerPanel.TITLE + ": " + database,
                folder -> t3.dataman.function.tab.FunctionManagerPanel.create(folder, this, connection, database));
    }

    // ------------------------------------------------------------------------------------------
    // SQL connections of the migrations and the SQL import
    // ------------------------------------------------------------------------------------------

    /**
     * Opens the SQL connection in the background, showing its steps in a progress window that
     * stays open with the error when it fails. The future gives the open connection, which the
     * caller closes.
     */
    public java.util.concurrent.CompletableFuture<t3.sqlnosql.jdbc.JdbcDatabase> openSqlConnection(
            t3.sqlnosql.connection.SqlConnectionInfo info) {
        java.util.concurrent.CompletableFuture<t3.sqlnosql.jdbc.JdbcDatabase> result = new java.util.concurrent.CompletableFuture<>();
        t3.utils.connman.ProgressDialog progress = new t3.utils.connman.ProgressDialog(shell, true);
        progress.setTitle("SQL Connection");
        progress.setTaskLabel("Connecting", info.getName());
        t3.utils.connman.ConnectionRegistry registry = t3.utils.connman.ConnectionRegistry.getInstance();
        progress.addCancelCallback(registry::cancel);
        com.google.common.util.concurrent.ListenableFuture<?> task = registry.startTask(info,
                t3.utils.connman.ConnectionAction.CONNECT, progress);
        task.addListener(() -> {
            try {
                result.complete((t3.sqlnosql.jdbc.JdbcDatabase) task.get());
            } catch (Exception e) {
                Throwable cause = e instanceof java.util.concurrent.ExecutionException ? e.getCause() : e;
                progress.showFailure("Connecting to " + info.getName(), false, cause, false);
                result.completeExceptionally(cause);
            }
        }, Runnable::run);
        return result;
    }


    // ------------------------------------------------------------------------------------------
    // Aggregation and map-reduce editors
    // ------------------------------------------------------------------------------------------

    /** The window's actions follow the editor shown in shell (what it can refresh or export). */
    public void updateWindowActions(Shell editorShell, boolean canRefresh, boolean canExport) {
        updateWindow(editorShell);
    }

    /** The export actions follow the results now shown. */
    public void refreshExportActions() {
        updateActions();
    }

    public void updateMenus(Shell editorShell) {
        updateWindow(editorShell);
    }

    /** Where the result views of the editors find their connections, settings and converters. */
    public t3.utils.collectionview.SearchHost getSearchHost() {
        return getServices();
    }

    /** A view was created: the connection tree shows it. */
    public void onViewCreated(FolderComposite folder, t3.utils.connman.Connection3 connection, String database,
            t3.utils.connman.ViewDefinition view, boolean silent) {
        refreshTree();
    }

    /** A view was changed: the connection tree is read again. */
    public void onViewUpdated(FolderComposite folder, t3.utils.connman.Connection3 connection, String database,
            t3.utils.connman.ViewDefinition view, boolean silent) {
        refreshTree();
    }

    private void refreshTree() {
        if (window != null && !window.isDisposed()) {
            window.refresh();
        }
    }

    /** Opens a script file that the user picks into the editor. */
    public void openAggregateQuery(t3.utils.gui.ITabFolderPart editor) {
        org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(shell, SWT.OPEN);
        dialog.setText("Open Aggregate Query");
        dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
        String path = dialog.open();
        if (path == null) {
            return;
        }
        try {
            String content = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)),
                    java.nio.charset.StandardCharsets.UTF_8);
            if (editor.loadScript(path, content)) {
                editor.setFilePath(path);
                editor.setSavedToFile(true);
                editor.setModified(false);
                editor.logOpenedFile(path);
            }
        } catch (Exception e) {
            editor.showScriptError("Unable to open the aggregate query " + path, e);
        }
    }

    /** Saves the editor's script to its file; an editor without a file asks for one. */
    public void saveAggregateQuery(t3.utils.gui.ITabFolderPart editor) {
        if (editor.getFilePath() == null) {
            saveAggregateQueryAs(editor);
        } else {
            saveScript(editor, editor.getFilePath());
        }
    }

    /** Saves the editor's script to a file that the user picks. */
    public void saveAggregateQueryAs(t3.utils.gui.ITabFolderPart editor) {
        if (!editor.validateStages()) {
            return;
        }
        org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(shell, SWT.SAVE);
        dialog.setText("Save Aggregate Query");
        dialog.setFilterExtensions(new String[] { "*.js", "*.*" });
        dialog.setOverwrite(true);
        String path = dialog.open();
        if (path != null) {
            saveScript(editor, path);
        }
    }

    private static void saveScript(t3.utils.gui.ITabFolderPart editor, String path) {
        if (!editor.validateStages()) {
            return;
        }
        try {
            if (editor.saveScript(path, editor.getScriptText())) {
                editor.setFilePath(path);
                editor.setSavedToFile(true);
                editor.setModified(false);
            }
        } catch (Exception e) {
            editor.showScriptError("Unable to save the aggregate query to " + path, e);
        }
    }

    /** Whether an editor with unsaved changes may close: the user saves them, discards them or cancels. */
    public boolean confirmCloseEditor(t3.utils.gui.ITabFolderPart editor) {
        if (!editor.hasUnsavedChanges()) {
            return true;
        }
        int choice = t3.utils.gui.fieldchooser.DialogUtils.open(shell, "Unsaved Changes",
                "The aggregate query has unsaved changes. Save them before closing?",
                org.eclipse.jface.dialogs.MessageDialog.QUESTION, new String[] { "Save", "Discard", "Cancel" }, 0);
        if (choice == 0) {
            saveAggregateQuery(editor);
            return !editor.hasUnsavedChanges();
        }
        return choice == 1;
    }

    /** Whether a tab with an unsaved job may close: the user discards the changes or cancels. */
    public boolean canCloseTab(t3.utils.gui.RestorableTab tab) {
        return !tab.isDirty() || t3.utils.gui.fieldchooser.DialogUtils.openConfirm(shell, "Unsaved Changes",
                "The map-reduce job has unsaved changes. Close it and discard them?");
    }
}
