/*
 * Fetches one stored function by _id and passes its source text, decoded by extractCode, to the
 * callback. A missing document, or one without a "value" field, ends execute with an
 * IllegalStateException instead, and the callback gets no result. Checking the field first keeps
 * extractCode from meeting a null value.
 */
package t3.utils.storedfunc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.action.ResultCallback;
import t3.utils.connman.Connection3;

class GetFunctionTask extends ActionTask {
	
	final FunctionRepository owner;
	final Connection3 connection;
	final String databaseName;
	final String functionName;
	final ResultCallback<String> callback;

	GetFunctionTask(final FunctionRepository owner, final Connection3 connection, final String databaseName, final String functionName, final ResultCallback<String> callback) {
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
			throw new IllegalStateException("Selected function does not exist anymore.");	
		}
		if (stored.containsField(FunctionRepository.VALUE_FIELD)) {
			final String result = owner.extractCode(stored);
			callback.setResult(result);
		} else {
			throw new IllegalStateException("Selected function has no \"value\" field");
		}
	}
}
