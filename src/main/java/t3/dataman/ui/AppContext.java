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

        window = DataManagerWindow.create(shell, this);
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

        new ToolItem(toolBar, SWT.SEPARATOR);

        ToolItem importItem = new ToolItem(toolBar, SWT.PUSH);
        importItem.setText("Import");
        importItem.setToolTipText("Import data with one of the import tools");
        importItem.addSelectionListener(new ImportToolListener(window));

        ToolItem exportItem = new ToolItem(toolBar, SWT.PUSH);
        exportItem.setText("Export");
        exportItem.setToolTipText("Export the selected items of the connection tree");
        exportItem.addSelectionListener(new ExportToolListener(window));

        ToolItem pasteItem = new ToolItem(toolBar, SWT.PUSH);
        pasteItem.setText("Paste");
        pasteItem.setToolTipText("Paste the documents of the clipboard into the selected collection");
        pasteItem.addSelectionListener(new PasteToolListener(window));

        migrationToolItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        migrationToolItem.setText("SQL Migration");
        migrationToolItem.setToolTipText("Migrate between SQL databases and MongoDB");
        migrationToolItem.addSelectionListener(new MigrationMenuListener(this, toolBar));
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
        // What's New opens by itself while its page was not seen in this version, unless turned off
        t3.common.lic.ExportTabController lastSeen = AppSettings.getInstance().getLastSeenVersion();
        if (AppSettings.getInstance().isWhatsNewTabEnabled()
                && (lastSeen == null || lastSeen.compareTo(AppInfo.getVersion()) < 0)) {
            openWhatsNew();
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
        T content;
        try {
            content = factory.apply(folder);
        } catch (RuntimeException | Error e) {
            item.dispose();
            throw e;
        }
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

    // ------------------------------------------------------------------------------------------
    // The tab shown in a window, as the Edit menu of that window sees it
    // ------------------------------------------------------------------------------------------

    /** The content of the selected tab of the window of the given shell, or null. */
    private static org.eclipse.swt.widgets.Control getSelectedTabContent(Shell windowShell) {
        FolderComposite folders = windowShell == null ? null : FolderComposite.fromShell(windowShell);
        if (folders == null) {
            return null;
        }
        t3.utils.widgets.tabs.TabFolder2 folder = folders.getTabFolder();
        if (folder == null || folder.isDisposed() || folder.getSelection() == null) {
            return null;
        }
        org.eclipse.swt.widgets.Control content = folder.getSelection().getControl();
        return content == null || content.isDisposed() ? null : content;
    }

    /** The query tab selected in the window of the given shell, or null. */
    public AbstractQueryTab getQueryTab(Shell windowShell) {
        org.eclipse.swt.widgets.Control content = getSelectedTabContent(windowShell);
        return content instanceof AbstractQueryTab ? (AbstractQueryTab) content : null;
    }

    /** The selected tab of the window when it shows documents without being a query tab, else null. */
    public t3.dataman.ui.tabs.ObjectTab getObjectTab(Shell windowShell) {
        org.eclipse.swt.widgets.Control content = getSelectedTabContent(windowShell);
        return content instanceof t3.dataman.ui.tabs.ObjectTab ? (t3.dataman.ui.tabs.ObjectTab) content : null;
    }

    /** The selected tab of the window when it copies through its toolbar, else null. */
    public t3.dataman.ui.toolbar.ToolbarHandler getToolbarHandler(Shell windowShell) {
        org.eclipse.swt.widgets.Control content = getSelectedTabContent(windowShell);
        return content instanceof t3.dataman.ui.toolbar.ToolbarHandler ? (t3.dataman.ui.toolbar.ToolbarHandler) content : null;
    }

    /** Shows or hides the connection tree, leaving the tabs the whole window. */
    public void toggle() {
        window.toggleTree();
    }

    /** Brings the main window to the front. */
    public void openWindow() {
        activate(shell);
    }

    /** Closes the main window, which ends the program. */
    public void closeWindow() {
        shell.close();
    }

    // ------------------------------------------------------------------------------------------
    // The connection menu: the selected server's connection, or one of its servers
    // ------------------------------------------------------------------------------------------

    private t3.utils.tree.ConnectionNode getCurrentConnectionNode() {
        return window == null ? null : window.getSelectedConnection();
    }

    /** Opens the saved connection of the selected server once more. */
    public void openCurrentConnection() {
        t3.utils.tree.ConnectionNode node = getCurrentConnectionNode();
        if (node != null) {
            connectionController.connect(node.getConnection().getConnectionDetails(),
                    new t3.utils.connman.ProgressDialog(shell), t3.utils.connman.ConnectionSource.CONNECTION_MANAGER);
        }
    }

    /** Opens the saved connection of the selected server on the given server (or group of servers) only. */
    public void openConnection(t3.utils.connman.model.ConnectionHandle handle) {
        t3.utils.tree.ConnectionNode node = getCurrentConnectionNode();
        if (node == null) {
            return;
        }
        Connection2 connection = new Connection2(node.getConnection().getConnectionDetails());
        connection.newId();
        connection.setNodes(handle instanceof t3.utils.connman.model.ConnectionGroup
                ? ((t3.utils.connman.model.ConnectionGroup) handle).getMembers()
                : java.util.Collections.singletonList(handle));
        connection.setName(connection.getName() + " (" + handle.getName() + ")");
        connectionController.connect(connection, new t3.utils.connman.ProgressDialog(shell),
                t3.utils.connman.ConnectionSource.CONNECTION_MANAGER);
    }

    /** Copies the connection string of the selected server's connection to the clipboard. */
    public void copyToCurrentConnection() {
        t3.utils.tree.ConnectionNode node = getCurrentConnectionNode();
        if (node != null) {
            Connection2 details = node.getConnection().getConnectionDetails();
            copyText(connectionString(details.getHosts(), details.isReplicaSet() ? details.getHostPrefix() : null));
        }
    }

    /** Copies the servers of the selected server's connection, as host:port, to the clipboard. */
    public void copyToCurrentConnectionAlt() {
        t3.utils.tree.ConnectionNode node = getCurrentConnectionNode();
        if (node != null) {
            copyText(node.getConnection().getConnectionDetails().getHosts().stream()
                    .map(t3.utils.connman.model.ConnectionHandle::toAddressString)
                    .collect(java.util.stream.Collectors.joining(",")));
        }
    }

    /** Copies the connection string of the given server (or group of servers) to the clipboard. */
    public void copyToConnection(t3.utils.connman.model.ConnectionHandle handle) {
        if (handle instanceof t3.utils.connman.model.ConnectionGroup) {
            copyText(connectionString(((t3.utils.connman.model.ConnectionGroup) handle).getMembers(), handle.getName()));
        } else {
            copyText(connectionString(java.util.Collections.singletonList(handle), null));
        }
    }

    /** Copies the servers of the given server (or group of servers), as host:port, to the clipboard. */
    public void copyToConnectionAlt(t3.utils.connman.model.ConnectionHandle handle) {
        List<t3.utils.connman.model.ConnectionHandle> hosts = handle instanceof t3.utils.connman.model.ConnectionGroup
                ? ((t3.utils.connman.model.ConnectionGroup) handle).getMembers() : java.util.Collections.singletonList(handle);
        copyText(hosts.stream().map(t3.utils.connman.model.ConnectionHandle::toAddressString)
                .collect(java.util.stream.Collectors.joining(",")));
    }

    private static String connectionString(List<t3.utils.connman.model.ConnectionHandle> hosts, String replicaSet) {
        String servers = hosts.stream().map(t3.utils.connman.model.ConnectionHandle::toAddressString)
                .collect(java.util.stream.Collectors.joining(","));
        return "mongodb://" + servers + "/" + (replicaSet == null || replicaSet.isEmpty() ? "" : "?replicaSet=" + replicaSet);
    }

    private void copyText(String text) {
        org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(shell.getDisplay());
        try {
            clipboard.setContents(new Object[] { text },
                    new org.eclipse.swt.dnd.Transfer[] { org.eclipse.swt.dnd.TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }
    }

    private final HelpManager helpManager = new HelpManager();

    /** Opens the help of the application. */
    public HelpManager getHelpManager() {
        return helpManager;
    }

    /** Runs export units (of a saved export task or the export tab) on an output tab. */
    public void runExport(boolean disableCursorTimeout, boolean simplifiedProgress, String invalidCharReplacement,
            List<t3.utils.export.units.ExportUnit> units) {
        t3.utils.export.units.ExportRunner.start(disableCursorTimeout, simplifiedProgress, invalidCharReplacement, units);
    }

    /** Opens a new export tab holding one unit per source, with the format the export wizard gave. */
    public void runExport(List<t3.utils.export.source.ExportSource> sources, t3.utils.export.tabs.ExportOptions options) {
        FolderComposite folders = getFolderComposite();
        t3.utils.widgets.tabs.TabFolder2 folder = folders.getTabFolder();
        t3.utils.widgets.tabs.ClosableTabItem item = folders.createTabItem(folder, SWT.NONE, false);
        item.setShowClose(true);
        t3.utils.export.tabs.ExportUnitsTab tab = t3.utils.export.tabs.ExportUnitsTab.create(folder, item);
        item.setText("Export");
        item.setControl(tab);
        folders.selectTab(item);
        tab.addUnits(sources, options);
    }

    public void startExport(List<t3.utils.export.source.ExportSource> sources, t3.utils.export.tabs.ExportOptions options) {
        runExport(sources, options);
    }

    /** The manager of the tabs of the main window, which also opens the nested output tabs of a tool run. */
    public TabManager getTabManager() {
        return TabManager.getInstance();
    }

    public t3.utils.collectionview.SearchHost getContext() {
        return getSearchHost();
    }

    // ------------------------------------------------------------------------------------------
    // Imports: the import tasks run their units in the background, with an output tab
    // ------------------------------------------------------------------------------------------

    public void runImport(t3.utils.export.units2.CsvImportUnit unit) {
        t3.utils.export.units2.ImportExecutor.start(this, "CSV Import", unit.getSummary(),
                output -> t3.utils.export.units2.ImportExecutor.run(unit));
    }

    public void runImport(t3.utils.export.units2.CollectionImportUnit unit) {
        t3.utils.export.units2.ImportExecutor.start(this, "Collection Import", unit.getSummary(),
                output -> t3.utils.export.units2.ImportExecutor.run(unit));
    }

    public void runJsonImport(List units) {
        t3.utils.export.units2.ImportExecutor.start(this, "JSON Import", units.size() + " files",
                output -> t3.utils.export.units2.ImportExecutor.run(units, output));
    }

    public void runTask(app.task.BsonFolderImportTask task) {
        runRestore(task, false);
    }

    public void runTask(app.task.BsonArchiveImportTask task) {
        runRestore(task, true);
    }

    private void runRestore(app.task.BsonImportTask task, boolean archive) {
        t3.utils.export.units2.ImportExecutor.start(this, task.getTypeName(), task.getName(), output -> {
            for (Object unit : task.getImportUnits()) {
                t3.utils.export.units2.ImportExecutor.restore((t3.utils.export.units2.BsonImportUnit) unit,
                        task.getConnectionUuid(), archive, output);
            }
            return task.getTypeName() + ": done";
        });
    }

    // ------------------------------------------------------------------------------------------
    // Tabs that the tools open: view editor, export, migrations, data compare
    // ------------------------------------------------------------------------------------------

    /** Opens the pipeline of a view of the database in the aggregation editor, to change it. */
    public void openViewEditor(t3.utils.connman.Connection3 connection, String database, t3.utils.connman.ViewDefinition view) {
        openTab("View: " + view.name, folder -> t3.dataman.aggregation.AggregationComposite.openView(folder, SWT.NONE,
                connection, database, view, this));
    }

    /** Whether the given tab is the selected one of its folder. */
    public boolean isActiveTab(org.eclipse.swt.widgets.Control tab) {
        org.eclipse.swt.custom.CTabItem item = FolderComposite.getTabItem(tab);
        return item != null && !item.isDisposed() && item.getParent().getSelection() == item;
    }

    /** Whether the given tab is still one of the tabs of the window. */
    public boolean contains(org.eclipse.swt.widgets.Control tab) {
        return tab != null && !tab.isDisposed() && FolderComposite.getTabItem(tab) != null;
    }

    private final java.util.Map<String, Boolean> resultActionsEnabled = new java.util.HashMap<>();

    /** Whether the tab shown in the window of the shell has results to export or copy. */
    public void setResultActionsEnabled(boolean enabled, Shell windowShell) {
        resultActionsEnabled.put(getWindowId(windowShell), enabled);
        updateWindow(windowShell);
    }

    /** Opens the export wizard on the items selected in the connection tree; with none, it asks for the source. */
    public void export() {
        java.util.List<t3.utils.export.source.ExportSource> sources = window.getSelectedExportSources();
        if (sources.isEmpty()) {
            t3.utils.export.wizard.ExportWizard wizard = new t3.utils.export.wizard.ExportWizard();
            if (new t3.utils.export.wizard.ExportDialog(shell, wizard).open() == org.eclipse.jface.window.Window.OK) {
                startExport(wizard.getSources(), wizard.createExportOptions());
            }
        } else {
            t3.utils.export.wizard.SourceExportWizard wizard = new t3.utils.export.wizard.SourceExportWizard(sources);
            if (new t3.utils.export.wizard.ExportDialog(shell, wizard).open() == org.eclipse.jface.window.Window.OK) {
                startExport(sources, wizard.createExportOptions());
            }
        }
    }

    /**
     * Opens a new tab of the given tool, as the new-task dialog asks for it. False when the tool
     * is not open to the licence or has no tab here.
     */
    public boolean runTool(app.tasks.ui.ToolType type) {
        if (!type.canBeUsedWithCurrentLicense(false)) {
            return false;
        }
        FolderComposite folders = getFolderComposite();
        t3.utils.widgets.tabs.TabFolder2 folder = folders.getTabFolder();
        org.eclipse.swt.widgets.Control tab;
        t3.utils.widgets.tabs.ClosableTabItem item;
        switch (type) {
        case MIGRATION_FROM_SQL:
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = t3.dataman.migration.SqlMigrationTab.create(folder, item, null, null);
            break;
        case MIGRATION_TO_SQL:
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = t3.dataman.sqlexport.ui.ExportEditor.create(folder, item, new t3.utils.sqlexport.SqlExportUnit(), null, null);
            break;
        case DCS:
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = t3.datacompare.ui.NameColumnSelectionListener.create(folder, item, null, window);
            break;
        case JSON_IMPORT:
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = t3.utils.export.restore.JsonRestoreTab.create(folder, item, null, new ArrayList<>());
            break;
        case CSV_IMPORT: {
            org.eclipse.swt.widgets.FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(shell, SWT.OPEN);
            dialog.setText("CSV Import");
            dialog.setFilterExtensions(new String[] { "*.csv;*.tsv;*.txt", "*.*" });
            String path = dialog.open();
            if (path == null) {
                return false;
            }
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = t3.utils.export.restore.CsvRestoreTab.create(folder, item, null,
                    new t3.utils.export.units2.CsvImportUnit(selectedImportTarget(),
                            t3.utils.export.ContainerSource.of(java.nio.file.Paths.get(path)),
                            new t3.utils.export.formatoptions.CsvOptions()));
            break;
        }
        case COLLECTION_IMPORT: {
            // the selected collection is the source; the user names the target
            t3.utils.export.units2.ImportTarget selected = selectedImportTarget();
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = t3.utils.export.restore.CollectionRestoreTab.create(folder, item, null,
                    new t3.utils.export.units2.CollectionImportUnit(
                            new t3.utils.export.units2.ImportTarget(selected.getConnectionId(), "", "",
                                    t3.utils.export.InsertionMode.OVERWRITE_EXISTING),
                            t3.utils.export.units2.CollectionSource.of(selected.getConnectionId(),
                                    selected.getTargetDatabase(), selected.getTargetCollection())));
            break;
        }
        case BSON_ARCHIVE_IMPORT: {
            t3.utils.tree.ConnectionNode server = window.getSelectedConnection();
            t3.utils.tree.DatabaseNode database = window.getSelectedDatabase();
            List<t3.utils.tree.TreeNode> nodes = window.getSelectedNodes();
            String collection = database != null && nodes.get(0) instanceof t3.utils.tree.CollectionNode
                    ? nodes.get(0).getName() : "";
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = new t3.utils.export.restore.RestoreTab(folder, item, new app.task.BsonArchiveImportTask(type.getDescription(),
                    server == null ? null : server.getConnection(), database == null ? "" : database.getName(), collection));
            break;
        }
        case BSON_FOLDER_IMPORT: {
            t3.utils.tree.ConnectionNode server = window.getSelectedConnection();
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = new t3.utils.export.restore.BsonFolderRestoreTab(folder, item,
                    new app.task.BsonFolderImportTask(type.getDescription(), server == null ? null : server.getId()));
            break;
        }
        case SQL_IMPORT:
            item = folders.createTabItem(folder, SWT.NONE, true);
            tab = t3.utils.export.sqlimport.SqlImportTab.create(folder, item,
                    new t3.utils.export.units2.SqlImportUnit(null, selectedImportTarget()), null, null);
            break;
        default:
            return false;
        }
        // "&" doubled, as a tab takes a single one for a mnemonic ("Data Compare & Sync")
        item.setText(type.getDescription().replace("&", "&&"));
        item.setControl(tab);
        folders.selectTab(item);
        return true;
    }

    private static final app.tasks.ui.ToolType[] IMPORT_TOOLS = { app.tasks.ui.ToolType.JSON_IMPORT,
            app.tasks.ui.ToolType.CSV_IMPORT, app.tasks.ui.ToolType.BSON_FOLDER_IMPORT,
            app.tasks.ui.ToolType.BSON_ARCHIVE_IMPORT, app.tasks.ui.ToolType.COLLECTION_IMPORT,
            app.tasks.ui.ToolType.SQL_IMPORT };

    private org.eclipse.swt.widgets.Menu importMenu;

    /** Offers the import tools in a menu at the mouse pointer and opens the one chosen. */
    public void importDocuments() {
        if (importMenu != null && !importMenu.isDisposed()) {
            importMenu.dispose();
        }
        org.eclipse.swt.widgets.Menu menu = new org.eclipse.swt.widgets.Menu(shell, SWT.POP_UP);
        importMenu = menu;
        for (app.tasks.ui.ToolType type : IMPORT_TOOLS) {
            org.eclipse.swt.widgets.MenuItem item = new org.eclipse.swt.widgets.MenuItem(menu, SWT.PUSH);
            item.setText(type.getDescription());
            item.addListener(SWT.Selection, event -> runTool(type));
        }
        menu.setLocation(shell.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }

    // ------------------------------------------------------------------------------------------
    // The editors opened on a database or collection of the connection tree
    // ------------------------------------------------------------------------------------------

    private static String target(String database, String collection) {
        return collection == null ? database : database + "." + collection;
    }

    /** Opens IntelliShell on the database (and collection, may be null) of the live connection. */
    public void openIntelliShell(t3.utils.connman.Connection3 connection, String database, String collection) {
        try {
            openTab("IntelliShell: " + target(database, collection), folder -> {
                try {
                    return t3.dataman.intellishell.IntelliShellComposite.create(folder, SWT.NONE, connection, database,
                            collection, this, null, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }).startAsync(() -> { }, error -> { });
        } catch (IllegalStateException e) {
            Logger.error(e, "Could not open IntelliShell");
            t3.utils.gui.fieldchooser.DialogUtils.showError(shell, "IntelliShell", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** Opens an SQL query tab on the database (and collection, may be null). */
    public void openSqlTab(t3.utils.connman.Connection3 connection, String database, String collection) {
        openTab("SQL: " + target(database, collection),
                folder -> t3.dataman.sqltab.SqlTab.open(folder, SWT.NONE, connection, database, collection, this));
    }

    /** Opens the aggregation editor on a collection. */
    public void openAggregationEditor(t3.utils.connman.Connection3 connection, String database, String collection) {
        openTab("Aggregation: " + target(database, collection),
                folder -> t3.dataman.aggregation.AggregationComposite.create(folder, SWT.NONE, false, connection, database,
                        collection, true, this));
    }

    /** Opens the map-reduce editor on a collection. */
    public void openMapReduce(t3.utils.connman.Connection3 connection, String database, String collection) {
        openTab("Map-Reduce: " + target(database, collection),
                folder -> t3.dataman.mapreduce.MapReduceTab.create(folder, this, connection, database, collection, null, null,
                        null));
    }

    /** Opens the tab of a mongodump archive import, editing a copy of the task. */
    public t3.utils.export.restore.RestoreTab openRestoreTab(app.task.BsonArchiveImportTask task) {
        FolderComposite folders = getFolderComposite();
        t3.utils.widgets.tabs.ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
        item.setText(task.getName());
        t3.utils.export.restore.RestoreTab tab = new t3.utils.export.restore.RestoreTab(folders.getTabFolder(), item,
                task.copyAsImport());
        item.setControl(tab);
        folders.selectTab(item);
        return tab;
    }

    /** Opens the tab of a mongodump folder import, editing a copy of the task. */
    public t3.utils.export.restore.BsonFolderRestoreTab openBsonFolderRestoreTab(app.task.BsonFolderImportTask task) {
        FolderComposite folders = getFolderComposite();
        t3.utils.widgets.tabs.ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
        item.setText(task.getName());
        t3.utils.export.restore.BsonFolderRestoreTab tab = new t3.utils.export.restore.BsonFolderRestoreTab(
                folders.getTabFolder(), item, task.copyAsImport());
        item.setControl(tab);
        folders.selectTab(item);
        return tab;
    }

    /** Where an import goes by default: the connection, database and collection selected in the tree. */
    private t3.utils.export.units2.ImportTarget selectedImportTarget() {
        t3.utils.tree.ConnectionNode server = window.getSelectedConnection();
        t3.utils.tree.DatabaseNode database = window.getSelectedDatabase();
        List<t3.utils.tree.TreeNode> nodes = window.getSelectedNodes();
        String collection = database != null && nodes.get(0) instanceof t3.utils.tree.CollectionNode ? nodes.get(0).getName()
                : "";
        return new t3.utils.export.units2.ImportTarget(server == null ? null : server.getId(),
                database == null ? "" : database.getName(), collection, t3.utils.export.InsertionMode.OVERWRITE_EXISTING);
    }

    /** Opens the monitor of the current operations of the server, filtered to the database and collection when given. */
    public void openCurrentOperations(t3.utils.connman.Connection3 connection, String database, String collection) {
        openTab(t3.dataman.currentops.CurrentOperationsTab.TITLE,
                folder -> t3.dataman.currentops.CurrentOperationsTab.create(folder, this, connection, database, collection));
    }

    /** Opens the index editor on an index of a collection; a null index name adds a new index. */
    public void openIndexEditor(t3.utils.connman.Connection3 connection, String database, String collection, String indexName) {
        t3.dataman.index.IndexEditor editor = openTab((indexName == null ? "Add Index: " : "Index: ") + database + "." + collection,
                folder -> t3.dataman.index.IndexEditor.create3(folder, this, indexName == null, connection));
        editor.setTarget(database, collection, indexName == null ? "" : indexName);
        if (indexName != null) {
            t3.utils.index.IndexInfo index = t3.utils.index.IndexInfo.find(connection.getMongoClient(), database, collection,
                    indexName);
            if (index != null) {
                editor.load(index);
            }
        }
    }

    /** Shows the What's New page: the open one, or a new tab for it. */
    public void openWhatsNew() {
        t3.utils.widgets.tabs.ClosableTabItem current = t3.dataman.quickstart.WhatsNewPage.getCurrentTab();
        if (current != null && !current.isDisposed()) {
            current.getParent().setSelection(current);
            return;
        }
        try {
            openTab("What's New", folder -> t3.dataman.quickstart.WhatsNewPage.getInstance(folder));
        } catch (org.eclipse.swt.SWTError e) {
            t3.utils.gui.fieldchooser.DialogUtils.showError(shell, "What's New", e);
        }
    }
}
