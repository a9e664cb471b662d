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

import app.utils.NamedThread;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.connman.Connection3;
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
public class DataManagerWindow extends Composite {

    /** The main window this content belongs to. */
    final AppContext appWindow;

    private final TreeViewer viewer;
    private final PrimaryTabFolderComposite folder;
    private final List<ConnectionNode> connections = new ArrayList<>();

    DataManagerWindow(Composite parent, AppContext appWindow) {
        super(parent, SWT.NONE);
        this.appWindow = appWindow;
        setLayout(new FillLayout());

        SashForm sash = new SashForm(this, SWT.HORIZONTAL);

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

        ActionMenuItem functionsItem = new ActionMenuItem(menu, SWT.PUSH);
        functionsItem.setText("Stored Functions");
        functionsItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> openFunctionManager()));

        ActionMenuItem dropIndexItem = new ActionMenuItem(menu, SWT.PUSH);
        dropIndexItem.setText("Drop Index...");
        dropIndexItem.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> dropIndex()));

        menu.addListener(SWT.Show, e -> {
            functionsItem.setEnabled(getSelectedDatabase() != null);
            dropIndexItem.setEnabled(getSelectedIndex() != null && getNodeAccessFlags().canEdit);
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

    /** Shows a newly opened connection at the end of the tree, expanded and selected. */
    public void addConnection(ConnectionNode node) {
        connections.add(node);
        viewer.refresh();
        viewer.setExpandedState(node, true);
        viewer.setSelection(new StructuredSelection(node), true);
        appWindow.updateActions();
    }

    public void removeConnection(ConnectionNode node) {
        connections.remove(node);
        viewer.refresh();
        appWindow.updateActions();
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
}
