package t3.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import t3.mongo.shell.ShellProcess;

/**
 * The standard input and output of a running mongo shell process, written and read line by line in
 * UTF-8. A line sent to the shell is one line of input to its prompt.
 */
public class ShellEndpoint
{
	private final ShellProcess process;
	private final BufferedReader reader;
	private final Writer writer;

	public ShellEndpoint(ShellProcess process)
	{
		this.process = process;
		this.reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		this.writer = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
	}

	public ShellProcess getProcess()
	{
		return process;
	}

	/**
	 * Sends one line of input; a line break is added.
	 */
	public synchronized void writeLine(String line) throws IOException
	{
		writer.write(line);
		writer.write('\n');
		writer.flush();
	}

	/**
	 * The next line the shell printed, or null once the process has ended.
	 */
	public String readLine() throws IOException
	{
		return reader.readLine();
	}

	public boolean isAlive()
	{
		return process.isAlive();
	}

	/**
	 * Runs the handler when the shell process ends.
	 */
	public void addExitHandler(Runnable handler)
	{
		process.addExitHandler(handler);
	}

	/**
	 * Ends the shell process.
	 */
	public void destroy()
	{
		process.terminate();
	}
}
