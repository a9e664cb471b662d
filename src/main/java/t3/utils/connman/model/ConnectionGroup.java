/*
 * A group of servers passes for one address: its inherited host and port are those of the first
 * member, while its own name and address string cover every member.
 */
package t3.utils.connman.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named group of servers reached as one, such as the members of a replica set.
 */
public class ConnectionGroup extends ConnectionHandle
{
	private final String name;
	private final List<ConnectionHandle> members;

	public ConnectionGroup(String name, List<ConnectionHandle> members)
	{
		// With no members the inherited address is an empty host on DEFAULT_PORT. Otherwise it is
		// the first member's host and port.
		super(members.isEmpty() ? "" : members.get(0).getHost(), members.isEmpty() ? DEFAULT_PORT : members.get(0).getPort());
		this.name = name;
		// The list is copied before it is wrapped, so later changes to the caller's list do not
		// reach the group.
		this.members = Collections.unmodifiableList(new ArrayList<>(members));
	}

	@Override
	public String getName()
	{
		return name;
	}

	public List<ConnectionHandle> getMembers()
	{
		return members;
	}

	@Override
	public String toAddressString()
	{
		// The address is the name, a slash, then the member addresses joined by commas: name rs0
		// with members a:1 and b:2 gives rs0/a:1,b:2.
		StringBuilder sb = new StringBuilder(name).append('/');
		for (int i = 0; i < members.size(); i++)
			sb.append(i == 0 ? "" : ",").append(members.get(i).toAddressString());
		return sb.toString();
	}
}
