package t3.utils.connman.store;

import java.util.LinkedHashMap;
import java.util.UUID;

import t3.utils.connman.Connection2;

/**
 * The saved connections by id, in the order they were added.
 */
public class ConnectionMap extends LinkedHashMap<UUID, Connection2>
{
	private static final long serialVersionUID = 1L;
}
