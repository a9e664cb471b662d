package t3.utils.connman;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

import t3.utils.gui.ImageLoader;

/**
 * How a saved connection is shown: its label colour and the icon of its kind of server.
 */
public class ConnectionAppearance
{
	private final Connection2 connection;

	ConnectionAppearance(Connection2 connection)
	{
		this.connection = connection;
	}

	/** The label colour, or null when the connection has none. */
	public Color getColor()
	{
		int[] rgb = connection.getColor();
		return rgb == null ? null : new Color(rgb[0], rgb[1], rgb[2]);
	}

	/** The icon of a standalone server, a replica set or a set of mongos routers. */
	public Image getTypeImage()
	{
		if (connection.isReplicaSet())
			return ImageLoader.getImage("/t3/utils/fc/connection/16x16/replica_set.png");
		if (connection.getHosts().size() > 1)
			return ImageLoader.getImage("/t3/utils/fc/connection/16x16/sharded_cluster.png");
		return ImageLoader.getImage("/t3/utils/fc/connection/16x16/server.png");
	}
}
