/*
 * Drives the MongoUserManager's callback-style user and role calls against a MongoStubServer that
 * each test starts on a free port, and checks each outcome by listing users or roles again through
 * the same manager. Every manager call is wrapped by await, which hands the call a fresh
 * CompletableFuture and blocks on it. The helper methods adapt that future to the different
 * success and error callback shapes the manager methods take. Each test follows one setup order:
 * user.home points at a temporary folder before AppInfo and AppSettings load, then the server
 * starts and the saved connection opens; afterwards the connection closes before the server stops.
 */
package t3.utils.mongousers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.base.Function;

import app.utils.AppInfo;
import app.utils.ErrorConsumer;
import stubs.MongoStubServer;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.mongousers.model.Action2;
import t3.utils.mongousers.model.DbUser;
import t3.utils.mongousers.model.MongoRole;
import t3.utils.mongousers.model.Privilege;
import t3.utils.mongousers.model.Resource;
import t3.utils.mongousers.model.UserList;
import t3.utils.settings.AppSettings;

/**
 * Users and roles on the MongoDB stand-in through the user manager: create, edit, rename, grant,
 * revoke and drop users; create, edit and drop roles; and the errors the server gives back.
 */
class UsersAndRolesTest {

	@TempDir
	Path home;

	MongoStubServer server;
	Connection3 connection;
	final MongoUserManager manager = new MongoUserManager();

	@BeforeEach
	void connect() throws Exception {
		// Set before AppInfo.initialize and AppSettings.load so both read and write under the
		// temporary folder instead of the real home.
		System.setProperty("user.home", home.toString());
		AppInfo.initialize();
		AppSettings.load();
		// Port 0 lets the server take any free port; getPort then gives the one it bound, so the
		// saved connection node points at it.
		server = MongoStubServer.start(0);
		Connection2 saved = new Connection2();
		saved.setName("Local");
		saved.addNode(new ConnectionHandle("127.0.0.1", server.getPort()));
		connection = saved.getConnection();
	}

	@AfterEach
	void close() {
		connection.close();
		server.stop();
	}

	/** Runs a call of the manager and waits for its success (the value) or failure (thrown). */
	private static Object await(Consumer<CompletableFuture<Object>> call) throws Exception {
		CompletableFuture<Object> result = new CompletableFuture<>();
		call.accept(result);
		// A failure surfaces as an ExecutionException whose message carries the error's own text,
		// and the assertThrows checks in the tests match on that text; a manager that never calls
		// back fails the test after 20 seconds.
		return result.get(20, TimeUnit.SECONDS);
	}

	private static Function success(CompletableFuture<Object> result) {
		// Adapts the future to the Function success callback that fetchUsers, createUser,
		// updateUser and fetchRoles take.
		return value -> result.complete(value);
	}

	@SuppressWarnings("rawtypes")
	private static Consumer failure(CompletableFuture<Object> result) {
		return error -> result.completeExceptionally((Throwable) error);
	}

	/** A success callback that takes whatever the manager hands over. */
	@SuppressWarnings("rawtypes")
	private static Consumer done(CompletableFuture<Object> result) {
		return value -> result.complete(value);
	}

	private static ErrorConsumer errors(CompletableFuture<Object> result) {
		// Batch calls report the item they stopped at and what was already done; both go into the
		// message, so the drop test can check which user the batch stopped at.
		return (done, current, error) -> result.completeExceptionally(
				new IllegalStateException("failed at " + current + " after " + done, (Throwable) error));
	}

	private static BiConsumer roleFailure(CompletableFuture<Object> result) {
		// Role create and update report the failing role together with the error; only the error
		// is kept.
		return (role, error) -> result.completeExceptionally((Throwable) error);
	}

	private List<DbUser> users(String database) throws Exception {
		// The cast holds because fetchUsers hands its success callback a UserList.
		return ((UserList) await(r -> manager.fetchUsers(connection, database, success(r), failure(r), null))).getUsers();
	}

	private static List<String> roleNames(DbUser user) {
		// Each role is joined as name@database and the list is sorted, so role lists compare
		// without depending on the order the server returns them.
		return user.getRoles().stream().map(role -> role.getName() + "@" + role.getDatabase()).sorted()
				.collect(Collectors.toList());
	}

	private static DbUser user(String name, String password, MongoRole... roles) {
		// Every user built here belongs to the shop database.
		DbUser user = new DbUser(name, "shop");
		user.setPassword(password);
		// Copied into an ArrayList because List.of is unmodifiable, and the tests replace these
		// role lists while the grant call extends the one it is given.
		user.setRoles(new ArrayList<>(List.of(roles)));
		return user;
	}

	@Test
	void createEditGrantRevokeAndDropUsers() throws Exception {
		DbUser ann = user("ann", "secret", new MongoRole("read", "shop"));
		await(r -> manager.createUser(connection, "shop", ann, success(r), failure(r), null));
		List<DbUser> listed = users("shop");
		assertEquals(List.of("ann"), listed.stream().map(DbUser::getName).collect(Collectors.toList()));
		assertEquals(List.of("read@shop"), roleNames(listed.get(0)));

		// edit: the roles sent replace the user's roles
		ann.setRoles(new ArrayList<>(List.of(new MongoRole("readWrite", "shop"))));
		await(r -> manager.updateUser(connection, "shop", ann, "ann", success(r), failure(r), null));
		assertEquals(List.of("readWrite@shop"), roleNames(users("shop").get(0)));

		// grant, then revoke
		DbUser listedAnn = users("shop").get(0);
		// Grants dbAdmin to the user as listed from the server, keeping its existing readWrite.
		await(r -> manager.updateUserRoles(connection, List.of(listedAnn), List.of(new MongoRole("dbAdmin", "shop")),
				done(r), errors(r), null));
		assertEquals(List.of("dbAdmin@shop", "readWrite@shop"), roleNames(users("shop").get(0)));
		// The DbUser object passed in is updated as well, not only the user stored on the server.
		assertEquals(List.of("dbAdmin@shop", "readWrite@shop"), roleNames(listedAnn));
		// Passing readWrite for the listed user through importUsers takes that role away, so only
		// dbAdmin remains on the server.
		await(r -> manager.importUsers(connection, Map.of(listedAnn, List.of(new MongoRole("readWrite", "shop"))),
				done(r), errors(r), null));
		assertEquals(List.of("dbAdmin@shop"), roleNames(users("shop").get(0)));

		// drop
		await(r -> manager.dropUsers(connection, "shop", List.of(listedAnn), done(r), errors(r), null));
		assertTrue(users("shop").isEmpty());
	}

	@Test
	void renamingAUserReplacesItAndNeedsAPassword() throws Exception {
		DbUser bob = user("bob", "secret", new MongoRole("read", "shop"));
		await(r -> manager.createUser(connection, "shop", bob, success(r), failure(r), null));

		// An empty password under a new name is refused, because a rename needs a password for the
		// replacement user.
		DbUser renamed = user("robert", "", new MongoRole("read", "shop"));
		Exception refused = org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
				() -> await(r -> manager.updateUser(connection, "shop", renamed, "bob", success(r), failure(r), null)));
		assertTrue(refused.getMessage().contains("specify a password"), refused.getMessage());

		renamed.setPassword("secret2");
		// With a password, the old user is replaced by the renamed one, keeping the roles that
		// were sent.
		await(r -> manager.updateUser(connection, "shop", renamed, "bob", success(r), failure(r), null));
		assertEquals(List.of("robert"), users("shop").stream().map(DbUser::getName).collect(Collectors.toList()));
		assertEquals(List.of("read@shop"), roleNames(users("shop").get(0)));
	}

	@Test
	void serverErrorsReachTheFailureCallbacks() throws Exception {
		DbUser carl = user("carl", "secret");
		await(r -> manager.createUser(connection, "shop", carl, success(r), failure(r), null));
		// Creating the same user a second time fails, and the server's error names that user.
		Exception duplicate = org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
				() -> await(r -> manager.createUser(connection, "shop", carl, success(r), failure(r), null)));
		assertTrue(duplicate.getMessage().contains("carl"), duplicate.getMessage());

		// dropping stops at the first user the server does not know, after those before it
		DbUser ghost = user("ghost", "x");
		DbUser dave = user("dave", "secret");
		await(r -> manager.createUser(connection, "shop", dave, success(r), failure(r), null));
		Exception dropFailed = org.junit.jupiter.api.Assertions.assertThrows(Exception.class,
				() -> await(r -> manager.dropUsers(connection, "shop", List.of(carl, ghost, dave), done(r), errors(r), null)));
		assertTrue(dropFailed.getMessage().contains("failed at ghost"), dropFailed.getMessage());
		assertEquals(List.of("dave"), users("shop").stream().map(DbUser::getName).collect(Collectors.toList()));
	}

	@Test
	void createEditAndDropRoles() throws Exception {
		MongoRole auditor = new MongoRole("auditor", "shop");
		Privilege find = new Privilege();
		find.setResource(Resource.of("shop", "orders"));
		find.getActions().add(new Action2("find"));
		auditor.setPrivileges(new ArrayList<>(List.of(find)));
		// Creates a role with one privilege: the find action on the orders collection of shop.
		await(r -> manager.createRole(connection, auditor, done(r), roleFailure(r), null));

		// Adds read on shop as an inherited role, then sends the whole role again to update it.
		auditor.getRoles().add(new MongoRole("read", "shop"));
		await(r -> manager.updateRole(connection, auditor, done(r), roleFailure(r), null));

		@SuppressWarnings("unchecked")
		List<MongoRole> roles = (List<MongoRole>) await(
				r -> manager.fetchRoles(connection, "shop", false, true, success(r), failure(r)));
		MongoRole listed = roles.stream().filter(role -> role.getName().equals("auditor")).findFirst().orElseThrow();
		assertEquals("shop", listed.getPrivileges().get(0).getResource().getDatabase());
		assertEquals("orders", listed.getPrivileges().get(0).getResource().getCollection());
		assertEquals("find", listed.getPrivileges().get(0).getActions().get(0).getName());
		assertEquals("Read documents with find and read-only commands",
				listed.getPrivileges().get(0).getActions().get(0).getDescription());

		// Drops the role, then lists shop's roles again to check it is gone.
		await(r -> manager.dropRoles(connection, List.of(auditor), done(r), errors(r), null));
		@SuppressWarnings("unchecked")
		List<MongoRole> after = (List<MongoRole>) await(
				r -> manager.fetchRoles(connection, "shop", false, false, success(r), failure(r)));
		assertTrue(after.stream().noneMatch(role -> role.getName().equals("auditor")));
	}
}
