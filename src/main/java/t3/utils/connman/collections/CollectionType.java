package t3.utils.connman.collections;

/**
 * The kind of a namespace that a database lists.
 */
public enum CollectionType
{
	COLLECTION, VIEW;

	/** Reads the "type" field of a listCollections entry; servers before 3.4 give none. */
	public static CollectionType of(String type)
	{
		return "view".equals(type) ? VIEW : COLLECTION;
	}
}
