/*
 * Opens a tools window on a temporary home and inserts one document into shop.orders so that the
 * shop database exists on the server. It then drives the users and roles dialog through
 * DialogSteps handlers keyed by shell title. The handler for the main dialog runs the whole
 * scenario in run, keeps any failure in an AtomicReference and closes the shell in finally, so the
 * test rethrows the failure after the menu call returns. Each step presses a button, waits for the
 * tables to show the change, and checks the server itself through usersInfo or rolesInfo.
 */
package t3.utils.mongousers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.dataman.ui.DialogSteps;
import t3.dataman.ui.ToolsWindow;

/**
 * The users and roles dialog opened from the connection tree's menu of a database: a user created
 * through it, granted a role and dropped, and a role with a privilege created and dropped, as the
 * server's usersInfo and rolesInfo show.
 */
class UserManagerDialogTest {

	@TempDir
	Path home;

	private ToolsWindow tools;

	@BeforeEach
	void open() {
		tools = ToolsWindow.open(home);
		tools.connection.getDatabase("shop").getCollection("orders").insertOne(new Document("item", "pen"));
	}

	@AfterEach
	void close() {
		tools.close();
	}

	/** The users of shop on the server, each "name: role@db, ...". */
	private List<String> serverUsers() {
		// Roles are sorted so the order the server returns them in does not matter; a user with
		// two roles reads as "name: read@shop, readWrite@shop".
		List<String> users = new ArrayList<>();
		for (Document user : tools.connection.getDatabase("shop").runCommand(new Document("usersInfo", 1))
				.getList("users", Document.class)) {
			List<String> roles = new ArrayList<>();
			user.getList("roles", Document.class).forEach(r -> roles.add(r.getString("role") + "@" + r.getString("db")));
			roles.sort(null);
			users.add(user.getString("user") + ": " + String.join(", ", roles));
		}
		return users;
	}

	/**
	 * Depth-first in child order. run takes the first table found as the users table and the
	 * second as the roles table.
	 */
	private static List<Table> tables(Composite parent) {
		List<Table> found = new ArrayList<>();
		for (Control control : parent.getChildren()) {
			if (control instanceof Table) {
				found.add((Table) control);
			} else if (control instanceof Composite) {
				found.addAll(tables((Composite) control));
			}
		}
		return found;
	}

	/** Selects the row whose first column reads so; false while there is none. */
	private static boolean select(Table table, String text) {
		// This is used as a wait condition, so waiting on it also leaves the row selected for the
		// next button press.
		for (TableItem item : table.getItems()) {
			if (item.getText(0).equals(text)) {
				table.setSelection(item);
				return true;
			}
		}
		return false;
	}

	private void waitFor(BooleanSupplier condition) {
		// Polls on the window's display so the dialog's updates are handled while waiting.
		ToolsWindow.waitFor(tools.display, 20, condition);
	}

	@Test
	void createGrantAndDropAUserAndARoleFromTheTreeMenu() {
		// Each of the four input and confirm dialogs has its handler registered before the tree
		// menu opens the main dialog, whose scenario then opens them one by one.
		DialogSteps steps = new DialogSteps(tools.display);
		AtomicReference<Throwable> failed = new AtomicReference<>();
		steps.on("Users and Roles - shop", shell -> {
			try {
				run(shell);
			} catch (Throwable e) {
				// An assertion failure inside the handler is kept rather than lost in the dialog's
				// event loop. The shell is closed in finally in either case, so the menu call
				// returns.
				failed.set(e);
			} finally {
				shell.close();
			}
		});
		steps.on("Add User", shell -> {
			DialogSteps.fill(shell, "ann", "secret", "read", "{\"team\": \"sales\"}");
			DialogSteps.press(shell, "OK");
		});
		steps.on("Drop Users", shell -> DialogSteps.press(shell, "OK"));
		steps.on("Add Role", shell -> {
			// The fields are the role name, an inherited role, and a privilege written as
			// "db.collection: actions". The server check in run expects this to become resource
			// shop.orders with actions find and insert.
			DialogSteps.fill(shell, "auditor", "read", "shop.orders: find, insert");
			DialogSteps.press(shell, "OK");
		});
		steps.on("Drop Roles", shell -> DialogSteps.press(shell, "OK"));
		// Opening Manage Users... on the shop node runs the main handler; stop then ends the
		// handlers.
		tools.choose(tools.node("shop"), "Manage Users...");
		steps.stop();
		if (failed.get() != null) {
			// A failure from inside the dialog is rethrown here, wrapped, so the test reports it.
			throw new AssertionError(failed.get());
		}
		// Each dialog must appear exactly once, in this order.
		assertEquals(List.of("Users and Roles - shop", "Add User", "Drop Users", "Add Role", "Drop Roles"), steps.seen);
		// The user dropped in the dialog is gone from the server.
		assertEquals(List.of(), serverUsers());
	}

	private void run(Shell shell) {
		List<Table> tables = tables(shell);
		Table users = tables.get(0);
		Table roles = tables.get(1);
		DialogSteps.press(shell, "Add User...");
		// This waits until the new user is listed, and leaves it selected for Grant Roles.
		waitFor(() -> select(users, "ann"));
		assertEquals(List.of("ann: read@shop"), serverUsers());
		assertEquals("sales", tools.connection.getDatabase("shop").runCommand(new Document("usersInfo", "ann"))
				.getList("users", Document.class).get(0).get("customData", Document.class).getString("team"));

		// With both the user and the role selected, Grant Roles adds readWrite on shop to that
		// user.
		waitFor(() -> select(roles, "readWrite@shop"));
		DialogSteps.press(shell, "Grant Roles");
		// The user's second column lists the user's roles, and the new role must show there before
		// the server is checked.
		waitFor(() -> users.getItemCount() == 1 && users.getItem(0).getText(1).contains("readWrite@shop"));
		assertEquals(List.of("ann: read@shop, readWrite@shop"), serverUsers());

		// The user is selected again so that Drop Users acts on it; its confirmation is answered
		// by the Drop Users handler.
		select(users, "ann");
		DialogSteps.press(shell, "Drop Users");
		waitFor(() -> users.getItemCount() == 0);

		DialogSteps.press(shell, "Add Role...");
		// Roles are listed as name@db, so the new role shows as auditor@shop.
		waitFor(() -> select(roles, "auditor@shop"));
		Document auditor = tools.connection.getDatabase("shop")
				.runCommand(new Document("rolesInfo", "auditor").append("showPrivileges", true))
				.getList("roles", Document.class).get(0);
		assertEquals("read", auditor.getList("roles", Document.class).get(0).getString("role"));
		Document privilege = auditor.getList("privileges", Document.class).get(0);
		assertEquals(new Document("db", "shop").append("collection", "orders"), privilege.get("resource"));
		assertEquals(List.of("find", "insert"), privilege.getList("actions", String.class));
		DialogSteps.press(shell, "Drop Roles");
		// This waits until the role's row is gone, at which point select returns false.
		waitFor(() -> !select(roles, "auditor@shop"));
	}
}
