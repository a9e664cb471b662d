package t3.utils.connman;

import org.eclipse.swt.graphics.Color;

/**
 * The colours of the objects of a connection. Every object takes the label colour of its
 * connection.
 */
public class ColorSettings
{
	private final Connection2 connection;

	public ColorSettings(Connection2 connection)
	{
		this.connection = connection;
	}

	/**
	 * The colour of the object at the given path (database, folder, collection, index), or null
	 * when the connection has no colour.
	 */
	public Color getColor(String... path)
	{
		return connection.getAppearance().getColor();
	}
}
