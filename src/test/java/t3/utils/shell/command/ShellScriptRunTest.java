/*
 * Starts mongosh through the ShellLauncher against a MongoTestServer, opens a ShellSession on the
 * shop database and runs multi-statement scripts through ShellCommandRunner. It checks the kind
 * and output of the command produced for each statement. Setup redirects user.home to a temporary
 * folder and binds the mongo executable to the mongosh found on the PATH before launching;
 * teardown undoes, in reverse, each step that ran. Variables set by one statement stay visible to
 * later ones in the same run.
 */
package t3.utils.shell.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.mongodb.Cursor;
import com.mongodb.DBObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.base.ShellEndpoint;
import t3.utils.connman.Connection2;
import t3.utils.connman.Connection3;
import t3.utils.connman.MongoTestServer;
import t3.utils.connman.NullListener;
import t3.utils.executables.EnvironmentUtils;
import t3.utils.launch.ShellLauncher;
import t3.utils.query.model.CollectionSource;
import t3.utils.settings.AppSettings;
import t3.utils.shell.session.ShellContext;

/**
 * An IntelliShell script run as the shell tab runs it: the launcher starts the mongo shell
 * (mongosh, from the PATH) against an in-memory server, and the runner splits the script into
 * commands. Skipped when no mongosh is on the PATH.
 */
class ShellScriptRunTest
{
	@TempDir
	Path home;

	private String userHome;
	private MongoTestServer server;
	private Connection3 connection;
	private ShellSession session;

	@BeforeEach
	void start() throws Exception
	{
		Path mongosh = onPath("mongosh");
		// Marks the test skipped before any state is changed, which is why teardown checks each
		// field for null.
		assumeTrue(mongosh != null, "no mongosh on the PATH");
		userHome = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		AppSettings.load();
		// The launcher looks up the mongo binding, so it must point at mongosh before prepare is
		// called.
		AppSettings.getInstance().setBinding(EnvironmentUtils.customPathBinding("mongo", mongosh.toString()), false);

		server = new MongoTestServer();
		Connection2 details = server.connection("Local");
		connection = details.getConnection();
		// get blocks until the launcher has started the shell for these connection details.
		ShellEndpoint endpoint = ShellLauncher.getInstance().prepare(null, details).get();
		assertNotNull(endpoint, "the shell started");
		session = new ShellSession(connection, "shop", () -> { }, endpoint, null);
	}

	@AfterEach
	void stop()
	{
		if (session != null)
			session.destroy();
		if (connection != null)
			connection.close();
		if (server != null)
			server.close();
		// A null userHome means setup stopped before user.home was changed, so there is nothing to
		// restore.
		if (userHome != null)
			System.setProperty("user.home", userHome);
	}

	private static Path onPath(String name)
	{
		// Takes the first executable match in PATH order; empty entries are skipped because they
		// would resolve against the working folder.
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
		{
			Path candidate = Paths.get(dir, name);
			if (!dir.isEmpty() && Files.isExecutable(candidate))
				return candidate;
		}
		return null;
	}

	private List<CommandBase> run(ShellCommandRunner runner, String script, boolean raw) throws Exception
	{
		CompletableFuture<List> done = new CompletableFuture<>();
		// The runner reports either the whole list of commands at once or a single error; the
		// future turns these into a return or a thrown exception, with a 60 second limit for the
		// shell.
		runner.execute(new ExecuteCommand(script, true, raw), done::complete, done::completeExceptionally);
		return done.get(60, TimeUnit.SECONDS);
	}

	@Test
	void scriptRunsStatementByStatement() throws Exception
	{
		ShellCommandRunner runner = new ShellCommandRunner(session);
		ShellContext startup = runner.start(new NullListener());
		assertFalse(startup.hasFailed(), startup.getText());
		assertEquals("shop", startup.getServerInfo().getDatabase());

		String script = "var minimum = 30\n"
			+ "db.people.insertOne({name: 'ann', age: 31})\n"
			+ "db.people.findOne({}, {_id: 0})\n"
			+ "db.people.find({age: {$gt: minimum}}).sort({name: 1})\n"
			+ "print('done')\n"
			+ "nosuch.call()";
		List<CommandBase> results = run(runner, script, false);

		// There is one result per statement, including the assignment, whose output is empty.
		assertEquals(6, results.size());
		assertEquals("", results.get(0).getOutput().getText());
		assertInstanceOf(TextCommand.class, results.get(1));
		assertTrue(results.get(1).getOutput().getText().contains("acknowledged"));

		DocumentsCommand document = assertInstanceOf(DocumentsCommand.class, results.get(2));
		assertEquals("ann", document.getDocuments().get(0).getField("name").getValue());

		CollectionSource find = assertInstanceOf(ShellOutputCommand.class, results.get(3)).getCollectionSource();
		assertEquals("people", find.getCollectionName());
		// The collection source opens a cursor over the find, whose filter uses minimum from the
		// first statement; 31 > 30, so the single inserted document is the only match.
		Cursor cursor = find.open(0, 0);
		DBObject found = cursor.next();
		assertEquals(31, ((Number) found.get("age")).intValue());
		assertFalse(cursor.hasNext());

		assertEquals("done", results.get(4).getOutput().getText());
		// The call on an undefined name fails, and its source is marked as the last statement of
		// the script.
		assertTrue(results.get(5).getOutput().hasFailed());
		assertTrue(results.get(5).getSource().isLast());

		// Run in raw mode, the output is kept as text, and the use statement changes the database
		// reported in the server info.
		List<CommandBase> raw = run(runner, "use other\ndb.getName()", true);
		RawTextCommand rawOutput = assertInstanceOf(RawTextCommand.class, raw.get(0));
		assertTrue(rawOutput.getRawText().contains("switched to db other"), rawOutput.getRawText());
		assertEquals("other", rawOutput.getOutput().getServerInfo().getDatabase());
	}
}
