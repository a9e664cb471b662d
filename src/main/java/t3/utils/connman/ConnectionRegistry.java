/*
 * Keeps the saved SQL connections in memory and offers them to the connection manager dialog
 * through the NodeStore methods. The list is loaded once from an XML file that AppPaths resolves
 * and is rewritten whole after each save or removal. The registry also runs connection attempts on
 * a pooled background thread, and startTask cancels any previous attempt first. The list and the
 * running future are guarded by the instance lock, and getInstance makes the shared instance on
 * first use.
 */
package t3.utils.connman;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;
import com.thoughtworks.xstream.XStream;

import app.utils.AppPaths;
import app.utils.NamedThread;
import t3.sqlnosql.connection.SqlConnectionDialog;
import t3.sqlnosql.connection.SqlConnectionInfo;

/**
 * The saved SQL connections, kept in a file of the profile folder, and the one connection task
 * that may run at a time (such as Test Connection).
 */
public class ConnectionRegistry implements NodeStore
{
	static final String FILE_NAME = "sql-connections.xml";
	private static ConnectionRegistry instance;

	private final Path file;
	private final List<SqlConnectionInfo> connections = new ArrayList<>();
	/**
	 * A cached pool: threads are made on demand and named, so each task gets an idle or a new
	 * thread.
	 */
	private final ListeningExecutorService executor = MoreExecutors
			.listeningDecorator(Executors.newCachedThreadPool(NamedThread.factory("SQL connection task")));
	/**
	 * The future last handed out by startTask; cancel and isRunning act on it.
	 */
	private ListenableFuture<?> running;

	ConnectionRegistry(Path file)
	{
		this.file = file;
		load();
	}

	public static synchronized ConnectionRegistry getInstance()
	{
		if (instance == null)
			instance = new ConnectionRegistry(AppPaths.resolve(FILE_NAME));
		return instance;
	}

	private static XStream createXStream()
	{
		XStream xs = new XStream();
		// XStream only rebuilds classes from these package trees when reading the file.
		xs.allowTypesByWildcard(new String[] { "t3.**", "app.**", "db.**" });
		SqlConnectionInfo.registerConverters(xs);
		return xs;
	}

	@SuppressWarnings("unchecked")
	private void load()
	{
		// A missing file simply means an empty list.
		if (file == null || !Files.isRegularFile(file))
			return;
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8))
		{
			// The entries are added only after the whole file has been parsed, so a read error
			// leaves the list empty; the error is logged instead of thrown.
			connections.addAll((List<SqlConnectionInfo>) createXStream().fromXML(in));
		}
		catch (IOException | RuntimeException e)
		{
			Logger.error(e, "Could not read the saved SQL connections from {0}", file);
		}
	}

	private void save()
	{
		if (file == null)
			return;
		try (Writer out = Files.newBufferedWriter(file, StandardCharsets.UTF_8))
		{
			// Writes a copy as a plain ArrayList, the type that load casts back to. A write error
			// is logged, and the in-memory list keeps the change.
			createXStream().toXML(new ArrayList<>(connections), out);
		}
		catch (IOException | RuntimeException e)
		{
			Logger.error(e, "Could not write the saved SQL connections to {0}", file);
		}
	}

	public NodeStore getNodeStore()
	{
		return this;
	}

	public synchronized ConnectionInfo findById(String id)
	{
		// Compares the string form of each id; the first match wins, and no match gives null.
		for (SqlConnectionInfo info : connections)
			if (info.getId().toString().equals(id))
				return info;
		return null;
	}

	public ConnectionInfo findConnection(UUID id)
	{
		return id == null ? null : findById(id.toString());
	}

	public ConnectionInfo get(UUID id)
	{
		return findConnection(id);
	}

	/**
	 * Opens a connection on a background thread, telling the progress window of each step. Only
	 * one task runs at a time; the future gives the open connection, which the caller closes.
	 */
	public synchronized ListenableFuture<?> startTask(SqlConnectionInfo info, ConnectionAction action, ProgressDialog progress)
	{
		// Cancels the previous attempt, which also interrupts its thread.
		cancel();
		SettableFuture<Object> result = SettableFuture.create();
		ListenableFuture<?> task = executor.submit(() -> {
			Object connection = null;
			Throwable error = null;
			try
			{
				connection = info.openConnection(progress).open();
			}
			catch (Throwable e)
			{
				error = e;
			}
			finally
			{
				// done runs whether or not the attempt failed, so the progress window always
				// learns that the task ended.
				progress.done();
			}
			// set fails when the caller has cancelled result in the meantime. The newly opened
			// connection would then have no owner, so it is closed here.
			if (error != null)
				result.setException(error);
			else if (!result.set(connection))
				closeQuietly(connection);
		});
		// The caller gets result, not task. Cancelling result reaches the worker thread through
		// this listener, which runs directly on the cancelling thread.
		result.addListener(() -> {
			if (result.isCancelled())
				task.cancel(true);
		}, Runnable::run);
		running = result;
		return running;
	}

	private static void closeQuietly(Object connection)
	{
		if (!(connection instanceof AutoCloseable))
			return;
		try
		{
			((AutoCloseable) connection).close();
		}
		catch (Exception e)
		{
			Logger.warn(e, "Could not close an SQL connection");
		}
	}

	public synchronized boolean isRunning()
	{
		// result counts as done once it holds a connection, an error or a cancellation.
		return running != null && !running.isDone();
	}

	public synchronized void cancel()
	{
		if (running != null)
			running.cancel(true);
	}

	@Override
	public synchronized List<SqlConnectionInfo> getNodes()
	{
		return new ArrayList<>(connections);
	}

	@Override
	public ConnectionInfo editNode(Shell shell, ConnectionInfo original)
	{
		SqlConnectionDialog dialog = original == null ? SqlConnectionDialog.create(shell, this)
				: SqlConnectionDialog.create(shell, (SqlConnectionInfo) original, this);
		// Passes a copy of the list, as getNodes always returns.
		dialog.setGroups(getNodes());
		return dialog.open() == Window.OK ? dialog.getConnection() : null;
	}

	@Override
	public ConnectionInfo copyNode(ConnectionInfo original)
	{
		// Only SqlConnectionInfo entries are expected here; any other type fails the cast.
		SqlConnectionInfo copy = new SqlConnectionInfo((SqlConnectionInfo) original);
		// A fresh id keeps findById from returning the copy in place of the original.
		copy.newId();
		copy.setName("Copy of " + original.getName());
		return copy;
	}

	@Override
	public synchronized void saveNode(ConnectionInfo info)
	{
		// Removing first avoids a duplicate when an equal entry is already stored. The entry then
		// moves to the end of the list, and the file order changes with it.
		connections.remove(info);
		connections.add((SqlConnectionInfo) info);
		save();
	}

	@Override
	public synchronized void removeNode(ConnectionInfo info)
	{
		connections.remove(info);
		save();
	}
}
