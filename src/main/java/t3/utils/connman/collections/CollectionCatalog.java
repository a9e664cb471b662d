/*
 * Reads a database's listCollections answer into CollectionInfo entries sorted by name, through
 * one shared instance that holds no state.
 */
package t3.utils.connman.collections;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bson.Document;

import t3.utils.connman.Connection3;

/**
 * Lists the collections and views of a database, sorted by name.
 */
public class CollectionCatalog
{
	private static final CollectionCatalog INSTANCE = new CollectionCatalog();

	public static CollectionCatalog getInstance()
	{
		return INSTANCE;
	}

	public List<CollectionInfo> listCollections(Connection3 connection, String database)
	{
		List<CollectionInfo> result = new ArrayList<>();
		for (Document doc : connection.getDatabase(database).listCollections())
		{
			// options is kept only when it is a document; otherwise CollectionInfo gets null and
			// substitutes an empty document.
			Object options = doc.get("options");
			result.add(new CollectionInfo(doc.getString("name"), CollectionType.of(doc.getString("type")),
					options instanceof Document ? (Document) options : null));
		}
		// String comparison is case-sensitive, so "Zoo" sorts before "apple".
		result.sort(Comparator.comparing(info -> info.name));
		return result;
	}
}
