/*
 * Lists the _id of every document in the function collection as strings, in ascending _id order,
 * and hands the list and a start time to the callback.
 */
package t3.utils.storedfunc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;

import java.util.ArrayList;
import java.util.Date;

import org.pmw.tinylog.Logger;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.action.TimedResultCallback;
import t3.utils.connman.Connection3;

class ListFunctionNamesTask extends ActionTask {
	
	final FunctionRepository owner;
	final Connection3 connection;
	final String databaseName;
	final TimedResultCallback callback;

	ListFunctionNamesTask(final FunctionRepository owner, final Connection3 connection, final String databaseName, final TimedResultCallback callback) {
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.callback = callback;
	}

	@Override
	public void execute() {
		final DBCollection coll = owner.getCollection2(connection, databaseName);
		final DBCursor cursor = coll.find().sort(new BasicDBObject("_id", 1));
		// The time is taken after the cursor is built and before its documents are iterated.
		callback.setStartTime(new Date());
		final ArrayList<String> result = new ArrayList<>();
		cursor.forEach(x -> {
			Object id = x.get("_id");
			// A document without an _id is logged as an error and left out of the list.
			if (id != null) {
				result.add(id.toString());
			} else {
				Logger.error("Document with null _id found: " + x);
			}
		});
		callback.setNames(result);
	}
}
