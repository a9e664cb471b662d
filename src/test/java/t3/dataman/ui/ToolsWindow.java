package t3.dataman.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.AppInfo;
import app.utils.AppPaths;
import stubs.MongoStubServer;
import t3.dataman.mongodb.app.AppLauncher;
import t3.dataman.mongodb.app.ConnectionTreeContext;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.settings.AppSettings;
import t3.utils.state.StateManager;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.TreeNode;

/**
 * Test support for the tools opened from the connection tree: the main window with a connection to
 * the MongoDB stand-in in its tree, driven on the test thread. It selects tree nodes, chooses
 * entries of the tree's context menu and answers the dialogs that open meanwhile.
 */
public class ToolsWindow {

	public final MongoStubServer server;
	public final Connection3 connection;
	public final Display display;
	public final AppContext window;
	/** The titles of the dialogs answered, in order. */
	public final List<String> answered = new ArrayList<>();
	/** Title start to the label of the button that answers such a dialog. */
	private final Map<String, String> answers = new LinkedHashMap<>();
	/** Set by close(): the dialog-answer timer then stops. */
	private boolean closed;

	private ToolsWindow(Path home) {
		System.setProperty("user.home", home.toString());
		AppInfo.initialize();
		AppSettings.load();
		StateManager.init(AppPaths.getDataPath("state"));
		server = MongoStubServer.start(0);
		Connection2 saved = new Connection2();
		saved.setName("Local");
		saved.addNode(new ConnectionHandle("127.0.0.1", server.getPort()));
		try {
			connection = saved.getConnection();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		display = Display.getDefault();
		Shell mainShell = new Shell(display);
		setMainShell(mainShell);
		window = AppContext.create(mainShell);
		new ConnectionTreeContext(window).initialize();
		window.open();
		window.getDataManagerWindow().addConnection(new ConnectionNode(connection));
		display.timerExec(100, this::answerDialogs);
	}

	/** The launcher keeps the shell of the main window; the tab folders of the window follow it. */
	public static void setMainShell(Shell shell) {
		try {
			Field mainShell = AppLauncher.class.getDeclaredField("mainShell");
			mainShell.setAccessible(true);
			mainShell.set(null, shell);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the main window on a fresh home, with a connection to a new stand-in in its tree. */
	public static ToolsWindow open(Path home) {
		return new ToolsWindow(home);
	}

	/** Dialogs whose title starts so are answered with the button of that label. */
	public void answer(String titleStart, String button) {
		answers.put(titleStart, button);
	}

	private void answerDialogs() {
		if (closed || display.isDisposed()) {
			return;
		}
		for (Shell shell : display.getShells()) {
			if (shell == window.getShell() || !shell.isVisible()) {
				continue;
			}
			for (Map.Entry<String, String> answer : answers.entrySet()) {
				Button button = shell.getText().startsWith(answer.getKey()) ? button(shell, answer.getValue()) : null;
				if (button != null) {
					answered.add(shell.getText());
					button.notifyListeners(SWT.Selection, new Event());
					break;
				}
			}
		}
		display.timerExec(100, this::answerDialogs);
	}

	/** The controls below the parent, depth first. */
	public static List<Control> children(Composite parent) {
		List<Control> all = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			all.add(child);
			if (child instanceof Composite) {
				all.addAll(children((Composite) child));
			}
		}
		return all;
	}

	/** The button of the label in the shell, or null. */
	public static Button button(Composite parent, String label) {
		for (Control control : parent.getChildren()) {
			if (control instanceof Button && label.equals(((Button) control).getText())) {
				return (Button) control;
			}
			if (control instanceof Composite) {
				Button found = button((Composite) control, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The tree node at the path of names below the connection node (empty: the connection node). A
	 * node whose child is not there yet is read again from the server, as "Refresh" does.
	 */
	public TreeNode node(String... path) {
		TreeNode node = window.getDataManagerWindow().getConnectionNodes().get(0);
		for (String name : path) {
			TreeNode parent = node;
			node = child(parent, name);
			if (node == null) {
				parent.reload();
				window.getDataManagerWindow().getViewer().refresh(parent);
				node = child(parent, name);
			}
			if (node == null) {
				throw new AssertionError("no node " + name + " below " + parent.getName());
			}
		}
		return node;
	}

	private static TreeNode child(TreeNode parent, String name) {
		return parent.getChildren().stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
	}

	/** Selects the node in the tree and chooses the entry of the context menu with that text. */
	public void choose(TreeNode node, String entry) {
		DataManagerWindow tree = window.getDataManagerWindow();
		// the tree may read a node's children again meanwhile: the item is looked up by its path
		List<String> path = new ArrayList<>();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.add(0, n.getName());
		}
		waitFor(() -> {
			// the tree shows children read in the background only once the pending events are run
			while (display.readAndDispatch()) {
			}
			tree.getViewer().expandAll();
			TreeItem item = item(tree.getTree().getItems(), path, 0);
			if (item != null) {
				tree.getTree().setSelection(item);
			}
			return item != null && !tree.getViewer().getStructuredSelection().isEmpty();
		});
		Menu menu = tree.getTree().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (entry.equals(item.getText())) {
				assertTrue(item.getEnabled(), entry + " is disabled");
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no menu entry " + entry);
	}

	private static TreeItem item(TreeItem[] items, List<String> path, int level) {
		for (TreeItem item : items) {
			if (item.getData() instanceof TreeNode && ((TreeNode) item.getData()).getName().equals(path.get(level))) {
				return level == path.size() - 1 ? item : item(item.getItems(), path, level + 1);
			}
		}
		return null;
	}

	/** Runs the event loop until the condition holds, for at most 30 seconds. */
	public void waitFor(BooleanSupplier condition) {
		waitFor(display, 30, condition);
	}

	/** Runs the event loop of the display until the condition holds, for at most the given seconds. */
	public static void waitFor(Display display, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/** Chooses the entry of the context menu of a node of the connection tree; gives the tab it opens. */
	public Object fromTree(String entry, String... path) {
		TreeNode root = node();
		root.reload();
		TreeViewer viewer = window.getDataManagerWindow().getViewer();
		viewer.refresh(root);
		TreeNode node = node(path);
		waitFor(() -> {
			viewer.expandAll();
			viewer.setSelection(new StructuredSelection(node), true);
			return !viewer.getStructuredSelection().isEmpty();
		});
		choose(node, entry);
		return window.getFolderComposite().getTabFolder().getSelection().getControl();
	}

	public void close() {
		closed = true;
		window.getShell().dispose();
		connection.close();
		server.stop();
	}
}
