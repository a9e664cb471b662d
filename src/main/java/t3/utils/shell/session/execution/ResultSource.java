package t3.utils.shell.session.execution;

import com.mongodb.DBObject;

import java.util.List;

/**
 * Reads sample documents of a collection through the shell, for the visual query builder.
 */
public interface ResultSource
{
	/**
	 * Up to limit documents of the collection; empty when the shell cannot give them now.
	 */
	List<DBObject> sample(String database, String collection, int limit);
}
