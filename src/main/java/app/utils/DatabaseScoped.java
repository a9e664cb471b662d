package app.utils;

/**
 * A view that works on one database of its connection.
 */
public interface DatabaseScoped {

	/** The name of the database. */
	String getDatabase();
}
