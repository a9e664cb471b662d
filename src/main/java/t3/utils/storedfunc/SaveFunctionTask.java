/*
 * Carries every argument of one save request from construction to execute, where the save runs and
 * its outcome reaches the callback.
 */
package t3.utils.storedfunc;

import java.util.function.Supplier;

import t3.utils.bson.tasks.ActionTask;
import t3.utils.bson.action.ResultCallback;
import t3.utils.connman.Connection3;

/**
 * Runs putFunction as an TaskRunner task and passes its boolean result to the callback.
 */
class SaveFunctionTask extends ActionTask {
	
	final FunctionRepository owner;
	final Connection3 connection;
	final String databaseName;
	final String functionName;
	final String code;
	final Supplier<Boolean> overwritePrompt;
	final ResultCallback<Boolean> callback;

	SaveFunctionTask(final FunctionRepository owner, final Connection3 connection, final String databaseName, final String functionName, final String code, final Supplier<Boolean> overwritePrompt, final ResultCallback<Boolean> callback) {
		this.owner = owner;
		this.connection = connection;
		this.databaseName = databaseName;
		this.functionName = functionName;
		this.code = code;
		this.overwritePrompt = overwritePrompt;
		this.callback = callback;
	}

	@Override
	public void execute() {
		// If putFunction throws, for example for a null name or for code that fails validation,
		// execute ends before setResult, so this task gives the callback no result. A false result
		// means the prompt declined an overwrite.
		final boolean result = owner.putFunction(connection, databaseName, functionName, code, overwritePrompt);
		callback.setResult(result);
	}
}
