package t3.dataman.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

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
import t3.utils.tree.CollectionTreeContentProvider;
import t3.utils.tree.CollectionTreeLabelProvider;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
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
            refreshItem.setEnabled(!getSelectedNodes().isEmpty());
            reloadItem.setEnabled(!connections.isEmpty());
        });
        return menu;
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

    @Override
    public boolean setFocus() {
        return viewer.getTree().setFocus();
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

    /** Expands or collapses the selected node. */
    void openSelected() {
        List<TreeNode> nodes = getSelectedNodes();
        if (nodes.size() == 1 && viewer.isExpandable(nodes.get(0))) {
            TreeNode node = nodes.get(0);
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
