package t3.mongo.shell;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

/**
 * A started MongoDB tool process. Its error output is merged into its standard output. Exit handlers
 * run once when the process ends, whether it exits or is terminated.
 */
public class ShellProcess
{
	private final ShellExecutable executable;
	private final Process process;
	private final List<Runnable> exitHandlers = new CopyOnWriteArrayList<>();
	private boolean exited;

	public ShellProcess(ShellExecutable executable, ProcessBuilder builder) throws ShellException
	{
		this.executable = executable;
		try
		{
			this.process = builder.start();
		}
		catch (IOException e)
		{
			throw new ShellException("Unable to start " + builder.command().get(0) + ": " + e.getMessage(), e);
		}
		process.onExit().thenRun(this::runExitHandlers);
	}

	public ShellExecutable getExecutable()
	{
		return executable;
	}

	public InputStream getInputStream()
	{
		return process.getInputStream();
	}

	public OutputStream getOutputStream()
	{
		return process.getOutputStream();
	}

	public boolean isAlive()
	{
		return process.isAlive();
	}

	/**
	 * Waits for the process to end and returns its exit code.
	 */
	public int waitFor() throws InterruptedException
	{
		return process.waitFor();
	}

	/**
	 * Adds a handler that runs when the process ends; it runs at once when the process has ended already.
	 */
	public void addExitHandler(Runnable handler)
	{
		boolean runNow;
		synchronized (this)
		{
			runNow = exited;
			if (!runNow)
				exitHandlers.add(handler);
		}
		if (runNow)
			handler.run();
	}

	/**
	 * Ends the process and its child processes.
	 */
	public void terminate()
	{
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}

	private void runExitHandlers()
	{
		synchronized (this)
		{
			exited = true;
		}
		for (Runnable handler : exitHandlers)
		{
			try
			{
				handler.run();
			}
			catch (RuntimeException e)
			{
				Logger.warn(e, "Exit handler of {0} failed", executable.getPath());
			}
		}
	}
}
