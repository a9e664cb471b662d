package t3.utils.connman.collections;

import org.bson.Document;

/**
 * One entry of a database's collection list: name, kind and creation options.
 */
public class CollectionInfo
{
	public final String name;
	public final CollectionType type;
	public final Document options;

	public CollectionInfo(String name, CollectionType type, Document options)
	{
		this.name = name;
		this.type = type;
		this.options = options == null ? new Document() : options;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
