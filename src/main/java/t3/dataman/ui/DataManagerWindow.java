package t3.dataman.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import t3.common.connection.ConnectionTreeState;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ConnectionManager2;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.StateManager;
import t3.utils.state.Stateful;
import t3.utils.tree.CollectionNode;
import t3.utils.tree.CollectionTreeContentProvider;
import t3.utils.tree.CollectionTreeLabelProvider;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.tree.IndexNode;
import t3.utils.tree.TreeNode;
import t3.utils.widgets.tabs.PrimaryTabFolderComposite;

/**
 * The content of the main window: the connection tree of the open connections on the left and
 * the primary tab folder, which starts with the Quickstart tab, on the right. Its commands act on
 * the selection of the tree.
 */
public class DataManagerWindow extends Composite implements Stateful {

    /** The id of the saved state of the tree, which keeps the ids of its open connections. */
    private static final String STATE_ID = ConnectionTreeState.TYPE;

    /** The main window this content belongs to. */
    final AppContext appWindow;

    private final TreeViewer viewer;
    private final PrimaryTabFolderComposite folder;
    private final List<ConnectionNode> connections = new ArrayList<>();
    private final SashForm sash;

    /** The tree of the last session when there is one (with session restore on), otherwise a new one. */
    static DataManagerWindow create(Composite parent, AppContext appWindow) {
        DataManagerWindow window = (DataManagerWindow) Stateful.instantiate(DataManagerWindow.class,
                StateManager.instance.getState(STATE_ID), new Parameters("parent", parent, "appWindow", appWindow));
        if (window == null) {
            window = new DataManagerWindow(parent, appWindow, new ArrayList<>());
            window.initialize();
        }
        return window;
    }

    /** Restores the tree: its connections open again before the tabs of the folder look for theirs. */
    private DataManagerWindow(ConnectionTreeState state, Parameters params) {
        this((Composite) params.get("parent"), (AppContext) params.get("appWindow"), (List<String>) state.get("connections"));
    }

    private DataManagerWindow(Composite parent, AppContext appWindow, List<String> reopened) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        setLayout(new FillLayout());

        sash = new SashForm(this, SWT.HORIZONTAL);

        viewer = new TreeViewer(sash, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.setContentProvider(new CollectionTreeContentProvider(viewer, getDisplay(),
                CollectionTreeContentProvider.SHOW_ALL));
        viewer.setLabelProvider(new CollectionTreeLabelProvider());
        viewer.setInput(connections);

        Tree tree = viewer.getTree();
        tree.addSelectionListener(new MainWindowSelectionListener(appWindow));
        tree.addMouseListener(new MainWindowMouseDownListener(appWindow));
        tree.addMouseListener(new MainWindowDoubleClickListener(appWindow));
        tree.setMenu(createContextMenu(tree));

        // queued before the restored tabs of the folder queue the loading of their connections
        for (String id : reopened) {
            runAsync(() -> reopen(id));
        }
        folder = PrimaryTabFolderComposite.create(sash,
                (Consumer<Shell>) shell -> new DataManagerMenu(appWindow, shell));

        sash.setWeights(new int[]{25, 75});
    }

    private Menu createContextMenu(Tree tree) {
        Menu menu = new Menu(tree);

        ActionMenuItem connectItem = new ActionMenuItem(menu, SWT.PUSH);
        connectItem.setText("Connect...");
        connectItem.addSelectionListener(new ConnectContextListener(this));

        ActionMenuItem disconnectItem = new ActionMenuItem(menu, SWT.PUSH);
        disconnectItem.setText("Disconnect");
        disconnectItem.addSelectionListener(new DisconnectContextListener(this));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem addDatabaseItem = new ActionMenuItem(menu, SWT.PUSH);
        addDatabaseItem.setText("Add Database...");
        addDatabaseItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addDatabase()));

        ActionMenuItem addCollectionItem = new ActionMenuItem(menu, SWT.PUSH);
        addCollectionItem.setText("Add Collection...");
        addCollectionItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> addCollection()));

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem importItem = new ActionMenuItem(menu, SWT.PUSH);
        importItem.setText("Import...");
        importItem.addSelectionListener(new ImportAction(this));

        ActionMenuItem exportItem = new ActionMenuItem(menu, SWT.PUSH);
        exportItem.setText("Export...");
        exportItem.addSelectionListener(new ExportContextListener(this));

        ActionMenuItem pasteItem = new ActionMenuItem(menu, SWT.PUSH);
        pasteItem.setText("Paste Documents");
        pasteItem.addSelectionListener(new PasteContextListener(this));

        createToolItems(menu);

        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem refreshItem = new ActionMenuItem(menu, SWT.PUSH);
        refreshItem.setText("Refresh Selected Item");
        refreshItem.addSelectionListener(new RefreshListener(this));

        ActionMenuItem reloadItem = new ActionMenuItem(menu, SWT.PUSH);
        reloadItem.setText("Refresh All");
        reloadItem.addSelectionListener(new ReloadListener(this));

        menu.addListener(SWT.Show, e -> {
            boolean connected = getSelectedConnection() != null;
            disconnectItem.setEnabled(connected);
            addDatabaseItem.setEnabled(connected);
            DatabaseNode database = getSelectedDatabase();
            addCollectionItem.setEnabled(database != null && database.canAddCollections());
            refreshItem.setEnabled(!getSelectedNodes().isEmpty());
            exportItem.setEnabled(connected);
            pasteItem.setEnabled(getSelectionAccessFlags().open && getNodeAccessFlags().canEdit);
            reloadItem.setEnabled(!connections.isEmpty());
        });
        return menu;
    }

    /**
     * The entries of the administration tools: the stored functions of a database and dropping
     * an index.
     */
    private void createToolItems(Menu menu) {
        new MenuItem(menu, SWT.SEPARATOR);

        ActionMenuItem shellItem = new ActionMenuItem(menu, SWT.PUSH);
        shellItem.setText("Open IntelliShell");
        shellItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> openOnSelection(appWindow::openIntelliShell)));

        ActionMenuItem sqlItem = new ActionMenuItem(menu, SWT.PUSH);
        sqlItem.setText("Open SQL");
        sqlItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openOnSelection(appWindow::openSqlTab)));

        ActionMenuItem aggregationItem = new ActionMenuItem(menu, SWT.PUSH);
        aggregationItem.setText("Open Aggregation Editor");
        aggregationItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> openOnSelection(appWindow::openAggregationEditor)));

        ActionMenuItem mapReduceItem = new ActionMenuItem(menu, SWT.PUSH);
        mapReduceItem.setText("Open Map-Reduce");
        mapReduceItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(
                e -> openOnSelection(appWindow::openMapReduce)));

        menu.addListener(SWT.Show, e -> {
            boolean database = getSelectedDatabase() != null;
            List<TreeNode> nodes = getSelectedNodes();
            boolean collection = nodes.size() == 1 && nodes.get(0) instanceof CollectionNode;
            shellItem.setEnabled(database);
            sqlItem.setEnabled(database);
            aggregationItem.setEnabled(collection);
            mapReduceItem.setEnabled(collection && !((CollectionNode) nodes.get(0)).isView());
        });

        ActionMenuItem functionsItem = new ActionMenuItem(menu, SWT.PUSH);
        functionsItem.setText("Stored Functions");
        functionsItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openFunctionManager()));

        ActionMenuItem usersItem = new ActionMenuItem(menu, SWT.PUSH);
        usersItem.setText("Manage Users...");
        usersItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openUserManager()));

        ActionMenuItem currentOpsItem = new ActionMenuItem(menu, SWT.PUSH);
        currentOpsItem.setText("Current Operations");
        currentOpsItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openCurrentOperations()));

        ActionMenuItem addIndexItem = new ActionMenuItem(menu, SWT.PUSH);
        addIndexItem.setText("Add Index...");
        addIndexItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openIndexEditor(true)));

        ActionMenuItem editIndexItem = new ActionMenuItem(menu, SWT.PUSH);
        editIndexItem.setText("Edit Index...");
        editIndexItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openIndexEditor(false)));

        ActionMenuItem dropIndexItem = new ActionMenuItem(menu, SWT.PUSH);
        dropIndexItem.setText("Drop Index...");
        dropIndexItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dropIndex()));

        menu.addListener(SWT.Show, e -> {
            functionsItem.setEnabled(getSelectedDatabase() != null);
            usersItem.setEnabled(getSelectedDatabase() != null);
            dropIndexItem.setEnabled(getSelectedIndex() != null && getNodeAccessFlags().canEdit);
            currentOpsItem.setEnabled(getSelectedConnection() != null);
            List<TreeNode> nodes = getSelectedNodes();
            addIndexItem.setEnabled(nodes.size() == 1 && nodes.get(0) instanceof CollectionNode
                    && !((CollectionNode) nodes.get(0)).isView() && getNodeAccessFlags().canEdit);
            editIndexItem.setEnabled(getSelectedIndex() != null);
        });
    }

    /** The first selected node when it is an index, else null. */
    IndexNode getSelectedIndex() {
        List<TreeNode> nodes = getSelectedNodes();
        return !nodes.isEmpty() && nodes.get(0) instanceof IndexNode ? (IndexNode) nodes.get(0) : null;
    }

    /** Opens the stored functions of the database of the selected node. */
    void openFunctionManager() {
        DatabaseNode database = getSelectedDatabase();
        if (database != null) {
            appWindow.openFunctionManager(database.getConnection().getConnection(), database.getName());
        }
    }

    /** Opens the users and roles of the database of the selected node. */
    void openUserManager() {
        DatabaseNode database = getSelectedDatabase();
        if (database != null) {
            new t3.utils.mongousers.UserManagerDialog(getShell(), database.getConnection().getConnection(), database.getName()).open();
        }
    }

    /** Drops the selected index on the server, after asking, and takes it out of the tree. */
    void dropIndex() {
        IndexNode index = getSelectedIndex();
        if (index == null) {
            return;
        }
        CollectionNode collection = index.getCollection();
        if (!MessageDialog.openConfirm(getShell(), "Drop Index",
                "Drop the index " + index.getName() + " of " + collection.getDatabaseName() + "." + collection.getName() + "?")) {
            return;
        }
        Connection3 connection = collection.getConnection().getConnection();
        new NamedThread(() -> {
            try {
                connection.getDatabase(collection.getDatabaseName()).getCollection(collection.getName()).dropIndex(index.getName());
                getDisplay().asyncExec(() -> removeNodes(java.util.Collections.singletonList(index)));
            } catch (RuntimeException ex) {
                getDisplay().asyncExec(() -> DialogUtils.showError(getShell(), "Drop Index", ex));
            }
        }, "Drop index " + index.getName()).start();
    }

    public PrimaryTabFolderComposite getFolderComposite() {
        return folder;
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public Tree getTree() {
        return viewer.getTree();
    }

    public TreeItem[] getSelection() {
        return viewer.getTree().getSelection();
    }

    /** Whether the connection tree has the keyboard focus. */
    public boolean hasFocus() {
        return viewer.getTree().isFocusControl();
    }

    /** The open connections, in the order of the tree. */
    public List<ConnectionNode> getConnectionNodes() {
        return new ArrayList<>(connections);
    }

    List<TreeNode> getSelectedNodes() {
        List<TreeNode> nodes = new ArrayList<>();
        for (Object element : ((IStructuredSelection) viewer.getSelection()).toList()) {
            if (element instanceof TreeNode) {
                nodes.add((TreeNode) element);
            }
        }
        return nodes;
    }

    /**
     * What the selection of the tree allows: copy when anything is selected, edit when every
     * selected node may be changed, open when a collection is among them.
     */
    public AccessFlags getSelectionAccessFlags() {
        AccessFlags flags = new AccessFlags();
        List<TreeNode> nodes = getSelectedNodes();
        flags.canCopy = !nodes.isEmpty();
        flags.canEdit = !nodes.isEmpty() && nodes.stream().allMatch(DataManagerWindow::isWritable);
        flags.open = nodes.stream().anyMatch(n -> n instanceof CollectionNode);
        return flags;
    }

    /** What the first selected node allows, with the same meaning as the selection flags. */
    public AccessFlags getNodeAccessFlags() {
        AccessFlags flags = new AccessFlags();
        List<TreeNode> nodes = getSelectedNodes();
        TreeNode node = nodes.isEmpty() ? null : nodes.get(0);
        flags.canCopy = node != null;
        flags.canEdit = node != null && isWritable(node);
        flags.open = node instanceof CollectionNode;
        return flags;
    }

    private static boolean isWritable(TreeNode node) {
        ConnectionNode server = node.getServer();
        if (server == null || server.getConnection().isClosed() || server.getConnection().getConfig().isReadOnly()) {
            return false;
        }
        return !(node instanceof CollectionNode) || !((CollectionNode) node).isReadOnly();
    }

    /** The connection of the first selected node, or null when nothing of a connection is selected. */
    ConnectionNode getSelectedConnection() {
        List<TreeNode> nodes = getSelectedNodes();
        return nodes.isEmpty() ? null : nodes.get(0).getServer();
    }

    /** Opens the saved connection of the given id again and shows it; one that fails stays closed. */
    private void reopen(String id) {
        Connection2 saved = ConnectionManager2.getInstance().getConnection(id);
        if (saved == null) {
            return;
        }
        try {
            addConnection(new ConnectionNode(ConnectionManager2.getInstance().getConnector().connect(saved)));
        } catch (ConnectionException e) {
            Logger.warn(e, "Could not open {0} again", saved.getDisplayName());
        }
    }

    /** Shows a newly opened connection at the end of the tree, expanded and selected. */
    public void addConnection(ConnectionNode node) {
        connections.add(node);
        viewer.refresh();
        viewer.setExpandedState(node, true);
        viewer.setSelection(new StructuredSelection(node), true);
        appWindow.updateActions();
        saveState();
    }

    public void removeConnection(ConnectionNode node) {
        connections.remove(node);
        viewer.refresh();
        appWindow.updateActions();
        saveState();
    }

    @Override
    public boolean shouldReferenceSelf() {
        return true;
    }

    @Override
    public String newStateId() {
        return STATE_ID;
    }

    /** The connections that failed to open again are no longer kept. */
    @Override
    public void onRestored() {
        saveState();
    }

    @Override
    public State captureState() {
        ConnectionTreeState state = new ConnectionTreeState();
        state.set("class", getClass().getName());
        List<String> ids = new ArrayList<>();
        for (ConnectionNode node : connections) {
            ids.add(node.getConnection().getId().toString());
        }
        state.set("connections", ids);
        return state;
    }

    /** Takes the given nodes out of the tree. */
    public void removeNodes(List nodes) {
        for (Object node : nodes) {
            if (node instanceof ConnectionNode) {
                connections.remove(node);
            } else if (node instanceof TreeNode) {
                TreeNode treeNode = (TreeNode) node;
                treeNode.remove();
                if (treeNode.getParent() != null) {
                    viewer.refresh(treeNode.getParent());
                }
            }
        }
        viewer.refresh();
        appWindow.updateActions();
        saveState();
    }

    /** Opens the connect dialog. */
    public void connect() {
        appWindow.connectionController.openConnectDialog();
    }

    /** Closes the connection of the selected node. */
    public void disconnect() {
        ConnectionNode node = getSelectedConnection();
        if (node != null) {
            appWindow.connectionController.disconnect(node);
        }
    }

    /** Adds a database node under the connection of the selected node. */
    void addDatabase() {
        ConnectionNode node = getSelectedConnection();
        if (node == null) {
            return;
        }
        DatabaseNode database = appWindow.connectionController.addDatabase(node);
        if (database != null) {
            viewer.refresh(node);
            viewer.setSelection(new StructuredSelection(database), true);
        }
    }

    /** The database of the first selected node, or null when it is not within a database. */
    DatabaseNode getSelectedDatabase() {
        List<TreeNode> nodes = getSelectedNodes();
        TreeNode node = nodes.isEmpty() ? null : nodes.get(0);
        while (node != null && !(node instanceof DatabaseNode)) {
            node = node.getParent();
        }
        return (DatabaseNode) node;
    }

    /** Creates a collection in the database of the selected node and shows it in the tree. */
    void addCollection() {
        DatabaseNode database = getSelectedDatabase();
        if (database != null && appWindow.connectionController.addCollection(database)) {
            reload(database);
        }
    }

    /** Reads the children of the selected nodes from the server again. */
    public void refresh() {
        for (TreeNode node : getSelectedNodes()) {
            reload(node);
        }
    }

    /** Reads the whole tree of every open connection from the server again. */
    public void reload() {
        for (ConnectionNode node : getConnectionNodes()) {
            reload(node);
        }
    }

    /** Reloads the node on a background thread, then shows its new children. */
    private void reload(TreeNode node) {
        new NamedThread(() -> {
            node.reload();
            getDisplay().asyncExec(() -> {
                if (!viewer.getControl().isDisposed()) {
                    viewer.refresh(node);
                }
            });
        }, "Connection tree - reload " + node.getName()).start();
    }

    /**
     * Opens the selected node: a collection in a collection tab, a view in a view tab; any other
     * node is expanded or collapsed.
     */
    void openSelected() {
        List<TreeNode> nodes = getSelectedNodes();
        if (nodes.size() != 1) {
            return;
        }
        TreeNode node = nodes.get(0);
        if (node instanceof CollectionNode) {
            CollectionNode collection = (CollectionNode) node;
            Connection3 connection = collection.getConnection().getConnection();
            if (collection.isView()) {
                appWindow.openViewTab(connection, collection.getDatabaseName(),
                        connection.findView(collection.getDatabaseName(), collection.getName()));
            } else {
                appWindow.openCollectionTab(connection, collection.getDatabaseName(), collection.getName());
            }
        } else if (node instanceof t3.utils.tree.containers.GridFsBucketNode) { t3.utils.tree.containers.GridFsBucketsContainer bucket = ((t3.utils.tree.containers.GridFsBucketNode) node).getContainer(); t3.dataman.toolbar.GridFsTab.open(appWindow, bucket.getConnection().getConnection(), bucket.getDatabaseName(), node.getName());
        } else if (viewer.isExpandable(node)) {
            viewer.setExpandedState(node, !viewer.getExpandedState(node));
        }
    }

    /** Clears the selection when the last mouse press was not on an item. */
    void clearSelectionIfOutside() {
        Point cursor = getDisplay().getCursorLocation();
        Point point = viewer.getTree().toControl(cursor);
        if (viewer.getTree().getItem(point) == null) {
            viewer.setSelection(StructuredSelection.EMPTY);
        }
    }

    /** Hides the connection tree, leaving the whole window to the tabs, or shows it again. */
    void toggleTree() {
        sash.setMaximizedControl(sash.getMaximizedControl() == null ? folder : null);
    }

    /**
     * Inserts the documents on the clipboard (one JSON document or an array of them) into the
     * selected collection, then shows the collection again.
     */
    public void paste() {
        List<TreeNode> nodes = getSelectedNodes();
        if (nodes.size() != 1 || !(nodes.get(0) instanceof CollectionNode) || !getNodeAccessFlags().canEdit) {
            return;
        }
        CollectionNode collection = (CollectionNode) nodes.get(0);
        org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(getDisplay());
        String text;
        try {
            text = (String) clipboard.getContents(org.eclipse.swt.dnd.TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        List<org.bson.Document> documents = new ArrayList<>();
        try {
            String json = text.trim();
            if (json.startsWith("[")) {
                for (org.bson.BsonValue value : org.bson.BsonArray.parse(json)) {
                    documents.add(org.bson.Document.parse(value.asDocument().toJson()));
                }
            } else {
                documents.add(org.bson.Document.parse(json));
            }
        } catch (RuntimeException ex) {
            DialogUtils.showError(getShell(), "Paste Documents", ex);
            return;
        }
        Connection3 connection = collection.getConnection().getConnection();
        new NamedThread(() -> {
            try {
                connection.getDatabase(collection.getDatabaseName()).getCollection(collection.getName(), org.bson.Document.class)
                        .insertMany(documents);
                getDisplay().asyncExec(() -> reload(collection));
            } catch (RuntimeException ex) {
                getDisplay().asyncExec(() -> DialogUtils.showError(getShell(), "Paste Documents", ex));
            }
        }, "Paste documents into " + collection.getName()).start();
    }

    /** Saves the script of the selected tab when it is an editor with a script. */
    public void save() {
        org.eclipse.swt.custom.CTabItem item = folder.getTabFolder().getSelection();
        if (item != null && item.getControl() instanceof t3.utils.gui.ITabFolderPart) {
            appWindow.saveAggregateQuery((t3.utils.gui.ITabFolderPart) item.getControl());
        }
    }

    /** The selected servers, databases and collections as sources of an export. */
    java.util.List<t3.utils.export.source.ExportSource> getSelectedExportSources() {
        java.util.List<t3.utils.export.source.ExportSource> sources = new ArrayList<>();
        for (TreeNode node : getSelectedNodes()) {
            ConnectionNode server = node.getServer();
            if (node instanceof ConnectionNode) {
                sources.add(new t3.utils.export.source.ServerSource(server.getId()));
            } else if (node instanceof DatabaseNode) {
                sources.add(new t3.utils.export.source.DatabaseSource(server.getId(), node.getName()));
            } else if (node instanceof CollectionNode) {
                CollectionNode collection = (CollectionNode) node;
                sources.add(new t3.utils.export.source.CollectionSource(server.getId(), collection.getDatabaseName(),
                        collection.getName()));
            }
        }
        return sources;
    }

    /** Exports the selected items of the tree. */
    public void export() {
        appWindow.export();
    }

    /** Opens one of the import tools. */
    public void importData() {
        appWindow.importDocuments();
    }

    /** Copies the names of the selected nodes to the clipboard, one a line. */
    void copySelectedNames() {
        List<TreeNode> nodes = getSelectedNodes();
        if (nodes.isEmpty()) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (TreeNode node : nodes) {
            text.append(text.length() == 0 ? "" : System.lineSeparator()).append(node.getName());
        }
        org.eclipse.swt.dnd.Clipboard clipboard = new org.eclipse.swt.dnd.Clipboard(getDisplay());
        try {
            clipboard.setContents(new Object[] { text.toString() },
                    new org.eclipse.swt.dnd.Transfer[] { org.eclipse.swt.dnd.TextTransfer.getInstance() });
        } finally {
            clipboard.dispose();
        }
    }

    /** What opens an editor on a database and collection of a live connection. */
    interface EditorOpener {
        void open(Connection3 connection, String database, String collection);
    }

    /** Opens the editor on the database of the selected node, and on its collection when one is selected. */
    private void openOnSelection(EditorOpener opener) {
        DatabaseNode database = getSelectedDatabase();
        if (database == null) {
            return;
        }
        List<TreeNode> nodes = getSelectedNodes();
        String collection = nodes.get(0) instanceof CollectionNode ? nodes.get(0).getName() : null;
        opener.open(database.getConnection().getConnection(), database.getName(), collection);
    }

    /** Opens the current operations of the server of the selected node, for its database and collection. */
    void openCurrentOperations() {
        ConnectionNode server = getSelectedConnection();
        if (server == null) {
            return;
        }
        DatabaseNode database = getSelectedDatabase();
        List<TreeNode> nodes = getSelectedNodes();
        String collection = nodes.get(0) instanceof CollectionNode ? nodes.get(0).getName() : null;
        appWindow.openCurrentOperations(server.getConnection(), database == null ? null : database.getName(), collection);
    }

    /** Opens the index editor on a new index of the selected collection, or on the selected index. */
    void openIndexEditor(boolean addNew) {
        List<TreeNode> nodes = getSelectedNodes();
        if (nodes.isEmpty()) {
            return;
        }
        CollectionNode collection = addNew ? (nodes.get(0) instanceof CollectionNode ? (CollectionNode) nodes.get(0) : null)
                : (getSelectedIndex() != null ? getSelectedIndex().getCollection() : null);
        if (collection != null) {
            appWindow.openIndexEditor(collection.getConnection().getConnection(), collection.getDatabaseName(),
                    collection.getName(), addNew ? null : getSelectedIndex().getName());
        }
    }
}
