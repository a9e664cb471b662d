/*
 * Maps the common fields of a saved connection to one child element each, and back. marshal writes
 * id, name, an optional groupId, nodes, userName, optional password and sshSettings, and
 * customOptions. unmarshal makes the entry through the subclass's createNode, then passes each
 * child element to unmarshalField. A subclass overrides unmarshalField and falls back to this one
 * for the shared names.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import t3.utils.connman.model.ConnectionHandle;
import t3.utils.security.Secret;
import t3.utils.ssh.SshSettings;

/**
 * Writes and reads the fields that every saved connection has, one element each; a subclass adds
 * the fields of its kind of connection and makes the entry to fill.
 */
public abstract class ConnectionInfoConverter implements Converter
{
	protected ConnectionInfoConverter()
	{
	}

	/** The entry to fill for an element of the given name. */
	protected abstract ConnectionInfoElement createNode(String fieldName);

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
	{
		ConnectionInfo info = (ConnectionInfo) source;
		value(writer, "id", info.getId().toString());
		value(writer, "name", info.getName());
		// Null groupId, password and sshSettings are left out, so reading leaves those fields at
		// their defaults.
		if (info.getGroupId() != null)
			value(writer, "groupId", info.getGroupId().toString());
		writer.startNode("nodes");
		for (ConnectionHandle node : info.getNodes())
			value(writer, "node", node.toAddressString());
		writer.endNode();
		value(writer, "userName", info.getUserName());
		if (info.getPassword() != null)
		{
			writer.startNode("password");
			context.convertAnother(info.getPassword());
			writer.endNode();
		}
		if (info.getSshSettings() != null)
		{
			writer.startNode("sshSettings");
			context.convertAnother(info.getSshSettings());
			writer.endNode();
		}
		writer.startNode("customOptions");
		// Written as a LinkedHashMap, the type that unmarshalField asks for when reading it back,
		// which keeps the options in order.
		context.convertAnother(new LinkedHashMap<>(info.getCustomOptions()));
		writer.endNode();
	}

	private static void value(HierarchicalStreamWriter writer, String name, String value)
	{
		writer.startNode(name);
		writer.setValue(value);
		writer.endNode();
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
	{
		// The entry's own element name picks what createNode makes.
		ConnectionInfoElement element = createNode(reader.getNodeName());
		while (reader.hasMoreChildren())
		{
			reader.moveDown();
			// unmarshalField is virtual, so a subclass's fields are read here too. A false return
			// is ignored, so an unknown element is skipped. Each moveDown is paired with a moveUp
			// to keep the reader on the entry's children.
			unmarshalField(reader.getNodeName(), reader, context, element);
			reader.moveUp();
		}
		// Runs only after every child has been read, so onFinish sees the complete entry.
		element.onFinish();
		return element.getConnectionInfo();
	}

	/** Reads one element into the entry; false when the name is not a field known here. */
	@SuppressWarnings("unchecked")
	protected boolean unmarshalField(String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context,
			ConnectionInfoElement element)
	{
		ConnectionInfo info = element.getConnectionInfo();
		switch (fieldName)
		{
			case "id":
				// UUID.fromString throws IllegalArgumentException on malformed text, which ends
				// the read of this entry.
				info.setId(UUID.fromString(reader.getValue()));
				return true;
			case "name":
				info.setName(reader.getValue());
				return true;
			case "groupId":
				info.setGroupId(UUID.fromString(reader.getValue()));
				return true;
			case "nodes":
				// Each child of nodes holds one address in the toAddressString form written by
				// marshal, parsed in document order.
				List<ConnectionHandle> nodes = new ArrayList<>();
				while (reader.hasMoreChildren())
				{
					reader.moveDown();
					nodes.add(ConnectionHandle.parse(reader.getValue()));
					reader.moveUp();
				}
				info.setNodes(nodes);
				return true;
			case "userName":
				info.setUserName(reader.getValue());
				return true;
			case "password":
				info.setPassword((Secret) context.convertAnother(info, Secret.class));
				return true;
			case "sshSettings":
				info.setSshSettings((SshSettings) context.convertAnother(info, SshSettings.class));
				return true;
			case "customOptions":
				// The map is copied by setCustomOptions, and an absent element leaves the empty
				// map made by ConnectionInfo.
				info.setCustomOptions((Map<String, String>) context.convertAnother(info, LinkedHashMap.class));
				return true;
			default:
				return false;
		}
	}
}
