/*
 * Fetches the functions named in functionNames with one $in query and collects them into a map
 * from _id text to source text. Documents whose code cannot be extracted are logged at debug level
 * and left out.
 */
package t3.utils.storedfunc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.action.ResultCallback;
import t3.utils.connman.Connection3;

class GetFunctionsTask extends ActionTask {
	
	final FunctionRepository owner;
	final Connection3 connection;
	final String databaseName;
	final List<String> functionNames;
	final ResultCallback<Map<String, String>> callback;

	GetFunctionsTask(final FunctionRepository owner, final Connection3 connection, final String databaseName, final List<String> functionNames, final ResultCallback<Map<String, String>> callback) {
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.functionNames = functionNames;
		this.callback = callback;
	}

	@Override
	public void execute() {
		final DBCollection coll = owner.getCollection2(connection, databaseName);
		final DBCursor cursor = coll.find(new BasicDBObject("_id", new BasicDBObject("$in", functionNames)));
		final Map<String, String> result = new HashMap<>();
		cursor.forEach(x -> {
			try {
				final String code = owner.extractCode(x);
				result.put(x.get("_id").toString(), code);
			} catch (Exception e) {
				Logger.debug(e);
			}
		});
		// Missing names are not an error on their own: asking for a, b and c when only a and c
		// exist gives a two-entry map. Only an empty map throws.
		if (result.isEmpty()) {
			throw new IllegalStateException("No functions found");
		}
		callback.setResult(result);
	}
}
