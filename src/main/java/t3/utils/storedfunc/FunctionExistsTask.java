/*
 * Looks up one document by _id in the function collection and reports through the callback whether
 * it exists: true when findOne returns a document, false when it returns null. Only presence is
 * checked, so a document without a "value" field still counts.
 */
package t3.utils.storedfunc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.action.ResultCallback;
import t3.utils.connman.Connection3;

class FunctionExistsTask extends ActionTask {
	
	final FunctionRepository owner;
	final Connection3 connection;
	final String databaseName;
	final String functionName;
	final ResultCallback<Boolean> callback;

	FunctionExistsTask(final FunctionRepository owner, final Connection3 connection, final String databaseName, final String functionName, final ResultCallback<Boolean> callback) {
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.functionName = functionName;
		this.callback = callback;
	}

	@Override
	public void execute() {
		final DBCollection coll = owner.getCollection2(connection, databaseName);
		final DBObject stored = coll.findOne(new BasicDBObject("_id", functionName));
		if (stored == null) {
			callback.setResult(false);
		} else {
			callback.setResult(true);
		}
	}
}
