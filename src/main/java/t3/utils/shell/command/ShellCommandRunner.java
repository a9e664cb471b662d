package t3.utils.shell.command;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.Cursor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import t3.utils.bson.DbObjectConverter;
import t3.utils.connman.Listener2;
import t3.utils.document.ArrayField;
import t3.utils.document.Document2;
import t3.utils.query.model.AggregateQuery;
import t3.utils.query.model.CollectionSource;
import t3.utils.shell.session.ServerInfo;
import t3.utils.shell.session.ShellContext;

/**
 * Runs scripts in a shell session, one at a time on a worker thread. Find chains become queries for
 * a paged result view, aggregate chains open a cursor, and every other statement runs in the shell:
 * a document or array value is shown as such, anything else as the text the shell printed. In raw
 * shell mode the whole script goes to the shell as typed.
 */
public class ShellCommandRunner
{
	private final ShellSession session;
	private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "IntelliShell command runner");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Cursor> openedCursors = new ArrayList<>();

	public ShellCommandRunner(ShellSession session)
	{
		this.session = session;
	}

	/**
	 * Prepares the session's shell and returns what it printed while starting.
	 */
	public ShellContext start(Listener2 listener)
	{
		listener.begin("Starting the mongo shell");
		ShellContext context = session.getEvaluator().start(session.getStartDatabase());
		if (context.hasFailed())
			listener.itemFailed();
		else
			listener.itemCompleted();
		listener.end();
		return context;
	}

	/**
	 * Runs the command's statements and hands their results, in order, to the result consumer, or
	 * the exception that stopped them to the error consumer.
	 */
	public void execute(ExecuteCommand command, Consumer<List> onResults, Consumer<Exception> onError)
	{
		worker.execute(() -> {
			List<CommandBase> results;
			try
			{
				results = run(command);
			}
			catch (Exception e)
			{
				onError.accept(e);
				return;
			}
			onResults.accept(results);
		});
	}

	List<CommandBase> run(ExecuteCommand command)
	{
		if (command.isPassDirectlyToShell())
		{
			ShellCommand whole = new ShellCommand(command.getRawCommandsText(), command.isUseStrict(), command, 1, false);
			whole.setTotalNumberOfCommands(1);
			long started = System.nanoTime();
			CommandBase result = new RawTextCommand(session.getEvaluator().evaluateRaw(command.getRawCommandsText()), whole);
			result.setDuration(Duration.ofNanos(System.nanoTime() - started));
			return Collections.singletonList(result);
		}
		List<ShellCommand> commands = session.getCommandFactory().buildCommands(command);
		if (commands.isEmpty())
			throw new IllegalStateException("The script contains no executable commands.");
		List<CommandBase> results = new ArrayList<>();
		openedCursors.clear();
		try
		{
			for (ShellCommand shellCommand : commands)
			{
				long started = System.nanoTime();
				CommandBase result = run(shellCommand);
				result.setDuration(Duration.ofNanos(System.nanoTime() - started));
				results.add(result);
			}
		}
		catch (RuntimeException | Error e)
		{
			for (Cursor cursor : openedCursors)
			{
				try
				{
					cursor.close();
				}
				catch (RuntimeException closeError)
				{
					e.addSuppressed(closeError);
				}
			}
			throw e;
		}
		finally
		{
			openedCursors.clear();
		}
		return results;
	}

	private CommandBase run(ShellCommand command)
	{
		boolean strict = command.getOriginatingCommand().isUseStrict();
		if (command instanceof FindCommand)
		{
			CollectionSource source = prepare(((FindCommand) command).getCollectionSource());
			return new ShellOutputCommand(source, command, strict, null);
		}
		if (command instanceof AggregateCommand)
		{
			AggregateCommand aggregate = (AggregateCommand) command;
			AggregateQuery query = (AggregateQuery) prepare(aggregate.getCollectionSource());
			Cursor cursor = query.open(0, 0);
			openedCursors.add(cursor);
			return new LiveCursorCommand(query, cursor, () -> prepare(aggregate.getCollectionSource()), command, strict, null);
		}
		ShellContext output = session.getEvaluator().evaluate(command.getRawSource(), true);
		ServerInfo info = output.getServerInfo();
		if (info != null && info.isOk())
			session.setCurrentDatabase(info.getDatabase());
		switch (output.getValueKind())
		{
			case DOCUMENT:
				Document2 document = DbObjectConverter.toDocument(BasicDBObject.parse(output.getValueJson()), null);
				return new DocumentsCommand(output, command, strict, Collections.singletonList(document));
			case ARRAY:
				BasicDBList values = (BasicDBList) BasicDBObject.parse("{\"Values\": " + output.getValueJson() + "}").get("Values");
				ArrayField array = (ArrayField) DbObjectConverter.toDocument(new BasicDBObject("Values", values), null).getField("Values");
				return new StaticArrayCommand(output, command, strict, array);
			default:
				return new TextCommand(output, command, strict);
		}
	}

	/**
	 * The query on the session's connection, on the shell's current database when the chain names none.
	 */
	private CollectionSource prepare(CollectionSource source)
	{
		source.setConnection(session.getConnection());
		if (source.getDatabaseName() == null)
			source.setDatabaseName(session.getCurrentDatabase());
		return source;
	}
}
