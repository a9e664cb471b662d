package t3.dataman.intellishell;

import java.util.Map;

import org.eclipse.swt.graphics.Color;

import t3.dataman.ui.DatabaseInfoBar;
import t3.utils.connman.model.ConnectionHandle;
import t3.utils.connman.server.DBReplicaMemberDescription;
import t3.utils.connman.server.DBShardedServerDescription;
import t3.utils.shell.session.ShellContextSupplier;
import t3.utils.state.Parameters;
import t3.utils.state.State;
import t3.utils.state.Stateful;
import t3.utils.widgets.ColorSupplier;

/**
 * The saved state of an IntelliShell tab: database, collection, editor text, tab settings, colour,
 * the server it was opened on and its info bar and query builder. Restoring it re-creates the tab.
 */
public class SavedState extends State
{
	public SavedState()
	{
		super();
	}

	public SavedState(Map map)
	{
		super(map);
	}

	@Override
	public int defaultVersion()
	{
		return 1;
	}

	@Override
	public String getType()
	{
		return "IntelliShell";
	}

	@Override
	public Stateful createStorage(Parameters params)
	{
		return new IntelliShellComposite(this, params);
	}

	/**
	 * The server the tab was opened on, or null when it was opened on the whole connection.
	 */
	ShellContextSupplier getConnectionSupplier()
	{
		String host = (String) get("serverDescription.host");
		if (host == null)
			return null;
		int port = ((Number) get("serverDescription.port")).intValue();
		String kind = (String) get("serverDescription.class");
		final ConnectionHandle handle;
		if ("DBReplicaMemberDescription".equals(kind))
			handle = new DBReplicaMemberDescription(host, port, null);
		else if ("DBShardedServerDescription".equals(kind))
			handle = new DBShardedServerDescription(host, port);
		else
			handle = new ConnectionHandle(host, port);
		return () -> handle;
	}

	/**
	 * The tab colour saved as "r,g,b", or null when none was saved.
	 */
	ColorSupplier getColorSupplier()
	{
		String rgb = (String) get("color");
		if (rgb == null)
			return null;
		String[] parts = rgb.split(",");
		if (parts.length != 3)
			return null;
		Color color = new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		return () -> color;
	}

	/**
	 * Keeps a reference to the state of the tab's connection info bar.
	 */
	void saveInfoBar(DatabaseInfoBar infoBar)
	{
		saveTo(DatabaseInfoBar.getSubordinateStateKey(), infoBar);
	}

	/**
	 * Keeps the database and collection the query builder shows.
	 */
	void saveQueryBuilder(QueryBuilderPanel queryBuilder)
	{
		set("queryBuilder.database", queryBuilder.getDatabase());
		set("queryBuilder.collection", queryBuilder.getCollection());
	}
}
