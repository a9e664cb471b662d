package t3.utils.connman.server;

import t3.utils.connman.model.ConnectionHandle;

/**
 * The address of a mongos router of a sharded cluster.
 */
public class DBShardedServerDescription extends ConnectionHandle
{
	public DBShardedServerDescription(String host, int port)
	{
		super(host, port);
	}
}
