package t3.utils.tree;

/**
 * A tree node that stands for a database or a collection that documents can be read from or
 * written to.
 */
public interface CollectionNodeMarker
{
	ConnectionNode getConnection();

	DatabaseNode getDatabase();

	DatabaseNode getDatabaseNode();

	String getName();

	boolean isDatabaseNode();

	/** True when documents cannot be written here: views, system collections, read-only connections. */
	boolean isReadOnly();

	/** True for a collection added in the program that does not exist on the server yet. */
	boolean isVirtual();
}
