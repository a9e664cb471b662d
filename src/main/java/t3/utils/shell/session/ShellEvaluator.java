package t3.utils.shell.session;

import com.google.common.base.Strings;
import com.google.common.io.Resources;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.base.ShellEndpoint;

/**
 * Runs statements in a mongo shell process (mongosh) and reads back what each printed. Every
 * evaluation is framed by two helper calls (defined from shell-support.js when the session starts):
 * one prints a begin marker, the other an end marker followed by the shell's connection state and
 * the statement's value as JSON. A multi-line statement is sent as one line, its line breaks turned
 * into U+2028, which JavaScript reads as line breaks; an incomplete statement is dropped by the
 * shell's ".break" command, so the end marker is always reached.
 */
public class ShellEvaluator
{
	private static final char BEGIN = '\u0002';
	private static final char END = '\u0001';
	private static final String LINE_SEPARATOR = "\u2028";
	private static final String CONTINUATION_PROMPT = "... ";

	private final ShellEndpoint endpoint;
	/**
	 * One evaluation at a time; held while the shell works on one.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private long counter;

	public ShellEvaluator(ShellEndpoint endpoint)
	{
		this.endpoint = endpoint;
	}

	public ShellEndpoint getEndpoint()
	{
		return endpoint;
	}

	/**
	 * Prepares the shell for evaluations and switches it to the database (when not blank). Returns
	 * what the shell printed while it started, and the connection state; it has failed when the
	 * shell ended, e.g. because it could not connect.
	 */
	public ShellContext start(String database)
	{
		lock.lock();
		try
		{
			return startLocked(database);
		}
		finally
		{
			lock.unlock();
		}
	}

	private ShellContext startLocked(String database)
	{
		try
		{
			String support = Resources.toString(ShellEvaluator.class.getResource("shell-support.js"), StandardCharsets.UTF_8);
			String script = Arrays.stream(support.split("\n"))
				.filter(line -> !line.trim().startsWith("//"))
				.collect(Collectors.joining(LINE_SEPARATOR));
			endpoint.writeLine("prompt = ''");
			endpoint.writeLine(script);
		}
		catch (IOException e)
		{
			return failure("Unable to talk to the shell: " + e.getMessage());
		}
		List<String> switchTo = Strings.isNullOrEmpty(database)
			? Arrays.asList("db")
			: Arrays.asList("use " + database);
		Frame frame = run(switchTo);
		List<String> startup = frame.before;
		// the shell's first prompt ("test> ") and the blank lines after it
		while (!startup.isEmpty() && (startup.get(startup.size() - 1).trim().isEmpty()
			|| startup.get(startup.size() - 1).matches("^\\S*> ?$")))
			startup.remove(startup.size() - 1);
		String text = String.join("\n", startup);
		return new ShellContext(text, startup.size(), frame.serverInfo, !frame.ended);
	}

	/**
	 * Evaluates a script in the shell. With display, the script runs as a statement and the text is
	 * what the shell printed for it. Without, the script is an expression and the text is its value as
	 * relaxed extended JSON in the legacy form ($date, $regex, ...), or empty when it failed or has no
	 * value.
	 */
	public ShellContext evaluate(String script, boolean display)
	{
		lock.lock();
		try
		{
			return evaluateLocked(script, display);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * As {@link #evaluate(String, boolean)}, but only when the shell is not busy with another
	 * evaluation; null when it is.
	 */
	public ShellContext evaluateIfIdle(String script, boolean display)
	{
		if (!lock.tryLock())
			return null;
		try
		{
			return evaluateLocked(script, display);
		}
		finally
		{
			lock.unlock();
		}
	}

	private ShellContext evaluateLocked(String script, boolean display)
	{
		String statement = normalize(script);
		if (!display)
			statement = "(" + LINE_SEPARATOR + statement + LINE_SEPARATOR + ")";
		Frame frame = run(Arrays.asList(statement.replace("\n", LINE_SEPARATOR)));
		String text = display ? frame.output() : Strings.nullToEmpty(frame.value);
		boolean failed = frame.failed();
		if (!display && failed)
			text = "";
		return new ShellContext(text, countLines(text), frame.serverInfo, failed, frame.kind, frame.json);
	}

	/**
	 * Sends the script's lines to the shell as they are, as if typed at its prompt, and returns all it
	 * printed.
	 */
	public ShellContext evaluateRaw(String script)
	{
		lock.lock();
		try
		{
			Frame frame = run(Arrays.asList(normalize(script).split("\n")));
			String text = frame.output();
			return new ShellContext(text, countLines(text), frame.serverInfo, frame.failed(), frame.kind, frame.json);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Whether the shell process still runs.
	 */
	public boolean isAlive()
	{
		return endpoint.isAlive();
	}

	private static String normalize(String script)
	{
		return Strings.nullToEmpty(script).replace("\r\n", "\n").replace('\r', '\n');
	}

	private static int countLines(String text)
	{
		return text.isEmpty() ? 0 : text.split("\n", -1).length;
	}

	private static ShellContext failure(String message)
	{
		return new ShellContext(message, 1, null, true);
	}

	/**
	 * Sends the lines between the two markers and reads up to the end marker.
	 */
	private Frame run(List<String> lines)
	{
		Frame frame = new Frame();
		String id = Long.toString(++counter);
		try
		{
			endpoint.writeLine("__t3.begin('" + id + "')");
			for (String line : lines)
				endpoint.writeLine(line);
			endpoint.writeLine(".break");
			endpoint.writeLine("__t3.end('" + id + "', _)");
		}
		catch (IOException e)
		{
			Logger.debug(e, "Writing to the shell failed");
		}
		String beginMarker = BEGIN + id;
		String endMarker = END + id + END;
		boolean begun = false;
		try
		{
			for (String line = endpoint.readLine(); line != null; line = endpoint.readLine())
			{
				line = line.replace("\r", "");
				if (!begun)
				{
					if (line.endsWith(beginMarker))
						begun = true;
					else
						frame.before.add(line);
					continue;
				}
				int end = line.indexOf(endMarker);
				if (end < 0)
				{
					frame.lines.add(line);
					continue;
				}
				String rest = line.substring(0, end);
				if (rest.startsWith(CONTINUATION_PROMPT) && lines.size() == 1)
					frame.incomplete = true;
				else if (!rest.isEmpty())
					frame.lines.add(rest);
				frame.read(line.substring(end + endMarker.length()));
				frame.ended = true;
				break;
			}
		}
		catch (IOException e)
		{
			Logger.debug(e, "Reading from the shell failed");
		}
		return frame;
	}

	/**
	 * The output of one framed evaluation.
	 */
	private static final class Frame
	{
		final List<String> before = new ArrayList<>();
		final List<String> lines = new ArrayList<>();
		boolean ended;
		boolean incomplete;
		ServerInfo serverInfo;
		ShellContext.ValueKind kind = ShellContext.ValueKind.NONE;
		String json;
		String value;

		/**
		 * Reads the state and the value the end marker carries, separated by the END character.
		 */
		void read(String report)
		{
			int split = report.indexOf(END);
			if (split < 0)
				return;
			try
			{
				JsonObject status = JsonParser.parseString(report.substring(0, split)).getAsJsonObject();
				serverInfo = new ServerInfo(status.get("ok").getAsBoolean(), string(status, "host"), string(status, "version"),
					string(status, "kind"), string(status, "db"), string(status, "user"));
				JsonObject result = JsonParser.parseString(report.substring(split + 1)).getAsJsonObject();
				kind = ShellContext.ValueKind.valueOf(string(result, "kind").toUpperCase());
				json = result.has("json") ? string(result, "json") : null;
				value = result.has("value") ? string(result, "value") : null;
			}
			catch (RuntimeException e)
			{
				Logger.debug(e, "Unreadable shell report: {0}", report);
			}
		}

		private static String string(JsonObject object, String name)
		{
			return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
		}

		/**
		 * The printed lines without the blank line the begin marker leaves and without trailing blank
		 * lines.
		 */
		String output()
		{
			List<String> out = new ArrayList<>(lines);
			if (!out.isEmpty() && out.get(0).isEmpty())
				out.remove(0);
			while (!out.isEmpty() && out.get(out.size() - 1).trim().isEmpty())
				out.remove(out.size() - 1);
			if (incomplete)
				out.add("The statement is incomplete.");
			if (!ended)
				out.add("The shell process has ended.");
			return String.join("\n", out);
		}

		boolean failed()
		{
			return !ended || incomplete || lines.stream().anyMatch(line -> line.startsWith("Uncaught"));
		}
	}
}
