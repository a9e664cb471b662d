package t3.utils.connman;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;
import t3.utils.ssh.SshSettings;

/**
 * What every saved connection holds, whatever kind of server it reaches: id, name, group, server
 * addresses, user, password, SSH tunnel and custom options. A group is itself a saved entry that
 * others name by id.
 */
public abstract class ConnectionInfo
{
	private UUID id = UUID.randomUUID();
	private String name = "";
	private UUID groupId;
	private List<ConnectionHandle> nodes = new ArrayList<>();
	private String userName = "";
	private Secret password;
	private SshSettings sshSettings;
	private Map<String, String> customOptions = new LinkedHashMap<>();

	protected ConnectionInfo()
	{
	}

	/** A short text naming the user and server, as the connection lists show it. */
	public abstract String getTitle();

	/** Opens a live connection to the server. */
	public abstract ManagedConnection getConnection() throws ConnectionException;

	/**
	 * Copies the settings of another entry into this one. Only a full copy takes the other's id
	 * as well, which makes a working copy of the same entry.
	 */
	public ConnectionInfo copyFrom(ConnectionInfo src, boolean fully)
	{
		if (fully)
			id = src.id;
		name = src.name;
		groupId = src.groupId;
		nodes = new ArrayList<>(src.nodes);
		userName = src.userName;
		password = src.password;
		sshSettings = src.sshSettings == null ? null : new SshSettings(src.sshSettings);
		customOptions = new LinkedHashMap<>(src.customOptions);
		return this;
	}

	public UUID getId()
	{
		return id;
	}

	void setId(UUID id)
	{
		this.id = id;
	}

	/** Gives this entry a new id, as a clone needs. */
	public void newId()
	{
		id = UUID.randomUUID();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name == null ? "" : name;
	}

	public UUID getGroupId()
	{
		return groupId;
	}

	public void setGroupId(UUID groupId)
	{
		this.groupId = groupId;
	}

	/**
	 * The names of the groups from the top down to this entry, joined by " / ". Throws
	 * IllegalStateException when a parent group is missing or the groups form a loop.
	 */
	public String getGroupPath(List<? extends ConnectionInfo> groups)
	{
		StringBuilder path = new StringBuilder(name);
		UUID parent = groupId;
		int depth = 0;
		while (parent != null)
		{
			final UUID wanted = parent;
			ConnectionInfo group = groups.stream().filter(g -> wanted.equals(g.getId())).findFirst()
					.orElseThrow(() -> new IllegalStateException("Unknown group " + wanted));
			if (++depth > groups.size())
				throw new IllegalStateException("Groups form a loop at " + group.getName());
			path.insert(0, group.getName() + " / ");
			parent = group.getGroupId();
		}
		return path.toString();
	}

	public List<ConnectionHandle> getNodes()
	{
		return nodes;
	}

	public void setNodes(List<ConnectionHandle> nodes)
	{
		this.nodes = new ArrayList<>(nodes);
	}

	/** Sets the only server address of this entry. */
	public void addNode(ConnectionHandle node)
	{
		nodes.clear();
		if (node != null)
			nodes.add(node);
	}

	/** The first server address, or null when there is none. */
	public ConnectionHandle getServer()
	{
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName == null ? "" : userName;
	}

	public Secret getPassword()
	{
		return password;
	}

	public void setPassword(Secret password)
	{
		this.password = password;
	}

	public boolean hasPassword()
	{
		return password != null && !password.getPlainText().isEmpty();
	}

	public SshSettings getSshSettings()
	{
		return sshSettings;
	}

	public void setSshSettings(SshSettings sshSettings)
	{
		this.sshSettings = sshSettings;
	}

	public boolean usesTunnel()
	{
		return sshSettings != null && sshSettings.isEnabled();
	}

	public Map<String, String> getCustomOptions()
	{
		return customOptions;
	}

	public void setCustomOptions(Map<String, String> customOptions)
	{
		this.customOptions = customOptions == null ? new LinkedHashMap<>() : new LinkedHashMap<>(customOptions);
	}

	/** The servers of this entry, comma separated. */
	public String getDescription()
	{
		StringBuilder sb = new StringBuilder();
		for (ConnectionHandle node : nodes)
			sb.append(sb.length() == 0 ? "" : ",").append(node.toAddressString());
		return sb.toString();
	}

	/** The name, followed by the servers when withServer is set. */
	public String describe(boolean withServer)
	{
		return withServer ? name + " (" + getDescription() + ")" : name;
	}

	/** Like {@link #describe(boolean)}, as the migration lists show it. */
	public String toDisplayString(boolean withServer)
	{
		return describe(withServer);
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof ConnectionInfo && o.getClass() == getClass() && Objects.equals(id, ((ConnectionInfo) o).id);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(id);
	}
}
