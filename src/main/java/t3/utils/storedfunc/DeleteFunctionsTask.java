/*
 * Deletes, with one remove call, every document in the function collection whose _id is in
 * functionNames, then hands the number of removed documents to the completion callback. An empty
 * name list matches nothing and reports 0.
 */
package t3.utils.storedfunc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.WriteResult;

import java.util.List;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.action.CompletionCallback;
import t3.utils.connman.Connection3;

class DeleteFunctionsTask extends ActionTask {
	
	final FunctionRepository owner;
	final Connection3 connection;
	final String databaseName;
	final List<String> functionNames;
	final CompletionCallback callback;

	DeleteFunctionsTask(final FunctionRepository owner, final Connection3 connection, final String databaseName, final List<String> functionNames, final CompletionCallback callback) {
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.functionNames = functionNames;
		this.callback = callback;
	}

	@Override
	public void execute() {
		final DBCollection coll = owner.getCollection2(connection, databaseName);
		WriteResult result = coll.remove(new BasicDBObject("_id", new BasicDBObject("$in", functionNames)));
		callback.complete(result.getN());
	}
}
