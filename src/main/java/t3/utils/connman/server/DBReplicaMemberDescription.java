package t3.utils.connman.server;

import t3.utils.connman.model.ConnectionHandle;

/**
 * The address of a member of a replica set, with the name of its set.
 */
public class DBReplicaMemberDescription extends ConnectionHandle
{
	private final String replicaSetName;

	public DBReplicaMemberDescription(String host, int port, String replicaSetName)
	{
		super(host, port);
		this.replicaSetName = replicaSetName;
	}

	public String getReplicaSetName()
	{
		return replicaSetName;
	}
}
