package t3.utils.connman.store;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import app.utils.AppPaths;
import t3.utils.connman.Connection2;

/**
 * The file in the profile folder that holds the saved MongoDB connections. The file is read when
 * the store is made; {@link #modify} changes the connections and writes the file again.
 */
public class ConnectionStore
{
	static final String FILE_NAME = "connections.xml";

	private final Path file;
	private final ConnectionMap connections = new ConnectionMap();

	public ConnectionStore()
	{
		this(AppPaths.resolve(FILE_NAME));
	}

	/** A store kept in the given file; a null file keeps the connections in memory only. */
	public ConnectionStore(Path file)
	{
		this.file = file;
		load();
	}

	static XStream createXStream()
	{
		XStream xs = new XStream();
		xs.allowTypesByWildcard(new String[] { "t3.**", "app.**" });
		xs.alias("connection", Connection2.class);
		return xs;
	}

	private void load()
	{
		if (file == null || !Files.isRegularFile(file))
			return;
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8))
		{
			Object read = createXStream().fromXML(in);
			if (read instanceof List)
				for (Object connection : (List<?>) read)
					connections.put(((Connection2) connection).getId(), (Connection2) connection);
		}
		catch (IOException | RuntimeException e)
		{
			Logger.error(e, "Could not read the saved connections from {0}", file);
		}
	}

	/** The saved connections, in the order they were added. */
	public synchronized Collection<Connection2> getConnections()
	{
		return Collections.unmodifiableList(new ArrayList<>(connections.values()));
	}

	/** Lets the caller change the connections, then writes them to the file. */
	public synchronized void modify(Consumer<ConnectionMap> change)
	{
		change.accept(connections);
		save();
	}

	private void save()
	{
		if (file == null)
			return;
		try
		{
			Files.createDirectories(file.toAbsolutePath().getParent());
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8))
			{
				createXStream().toXML(new ArrayList<>(connections.values()), out);
			}
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException | RuntimeException e)
		{
			Logger.error(e, "Could not write the saved connections to {0}", file);
		}
	}
}
