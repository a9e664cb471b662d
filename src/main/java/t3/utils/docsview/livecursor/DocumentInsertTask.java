package t3.utils.docsview.livecursor;

import com.mongodb.BasicDBObject;
import com.mongodb.WriteConcern;

import t3.utils.connman.Connection3;

/**
 * A worker task which inserts a document into the database.
 * The task will result in an error if the view is set to read-only.
 */

class DocumentInsertTask extends ReadOnlyGuardTask
{
	final Connection3 connection;
	final String databaseName;
	final String collectionName;
	final BasicDBObject document;//the document that's inserted

	DocumentInsertTask(ResultView view, Connection3 connection, String databaseName, String collectionName, BasicDBObject document)
	{
		super(view);
		this.connection = connection;
		this.databaseName = databaseName;
		this.collectionName = collectionName;
		this.document = document;
	}

	@Override
	public void execute()
	{
		// An acknowledged write concern makes the insert wait for the server, so a rejected write
		// fails this task instead of passing silently.
		connection
			.getDB(databaseName)
			.getCollection(collectionName)
			.insert(document, WriteConcern.ACKNOWLEDGED);
	}
}
