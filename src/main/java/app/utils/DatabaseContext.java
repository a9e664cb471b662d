package app.utils;

/**
 * A tab that works on one database of a connection.
 */
public interface DatabaseContext {
	String getDatabase();
}
