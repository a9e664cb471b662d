/*
 * putFunction validates JavaScript source with the shell parser and writes it to the function
 * collection. It either overwrites outright or inserts and asks before replacing an existing name.
 * Each asynchronous method wraps its Consumers in a callback object, builds a task holding this
 * repository, the connection and the arguments, and gives both to TaskRunner.run. The tasks reach
 * the collection through getCollection2 and decode stored values with extractCode.
 */
package t3.utils.storedfunc;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.DuplicateKeyException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.bson.types.Code;
import org.pmw.tinylog.Logger;

import t3.utils.bson.tasks.TaskRunner;
import t3.utils.bson.action.CompletionCallback;
import t3.utils.bson.action.ResultCallback;
import t3.utils.bson.action.TimedResultCallback;
import t3.utils.bson.shell.ast.ArgumentContext;
import t3.utils.bson.shell.ast.FunctionExpression;
import t3.utils.bson.shell.ast.ParseResult;
import t3.utils.bson.shell.ast.ShellParser;
import t3.utils.connman.Connection3;

/**
 * Stores JavaScript functions in a database's "system.js" collection. Each document's _id is the
 * function name, and its "value" field holds the code. Except for putFunction, the public methods
 * hand their work to TaskRunner as a task and report the outcome through callbacks.
 */
public class FunctionRepository implements FunctionRepositoryApi {

	protected static final String VALUE_FIELD = "value";
	/**
	 * Caps both the distinct error lines that ErrorCollector records and the lines listed in the
	 * message.
	 */
	public static final int MAX_ERRORS = 3;

	/**
	 * Returns an empty list for valid code; otherwise the first element is a general heading,
	 * followed by any details.
	 */
	protected List<String> validateFunction(final String code) {
		final List<String> errors = new ArrayList<>();

		final ShellParser parser = new ShellParser(code);
		final ParseResult result = parser.parse();
		final ArgumentContext rootContext = result.getRoot();

		// The tree is walked for error nodes only when the parse root is itself a function
		// expression.
		if (!(rootContext instanceof FunctionExpression)) {
			errors.add("Not a valid function expression. e.g. function (x, y) { return x+y; }");
		} else {
			final Set<String> errorLines = new HashSet<>();
			final ErrorCollector collector = new ErrorCollector(this, errorLines);
			ParseTreeWalker.DEFAULT.walk(collector, rootContext);
			if (!errorLines.isEmpty()) {
				int numErrors = Math.min(MAX_ERRORS, errorLines.size());
				final List<String> listOfErrors = new ArrayList<>(errorLines).subList(0, numErrors);
				Collections.sort(listOfErrors);
				// The "..." suffix is added whenever MAX_ERRORS lines are listed, because the
				// collector stops recording at that count and more may exist.
				errors.add("Errors detected at line(s): " + 
							String.join(", ", listOfErrors) + 
							(listOfErrors.size() >= MAX_ERRORS ? "..." : ""));
			}
		}

		// Syntax errors counted by the parser also mark the code invalid, even when the root was a
		// function expression with no error nodes; in that case the heading is the only entry.
		if (result.getNumberOfSyntaxErrors() > 0 || !errors.isEmpty()) {
			errors.add(0, "Invalid javascript code");
			return errors;
		} else {
			return errors;
		}
	}

	/**
	 * Every task reaches the function collection in the named database through this method.
	 */
	protected DBCollection getCollection2(final Connection3 connection, final String databaseName) {
		return connection.getDB(databaseName).getCollection(getCollectionName());
	}

	@Override
	public String getCollectionName() {
		return "system.js";
	}

	@Override
	public void getFunction(final Connection3 connection, final String databaseName, final String functionName, final Consumer<String> onSuccess, final Consumer<Exception> onFailure) {
		final ResultCallback<String> callback = new ResultCallback<String>(onSuccess, onFailure);
		// The same callback is passed to both the task and TaskRunner.
		TaskRunner.run(new GetFunctionTask(this, connection, databaseName, functionName, callback), null, callback);
	}

	@Override
	public void getFunctions(final Connection3 connection, final String databaseName, final List<String> functionNames, final Consumer<Map<String, String>> onSuccess, final Consumer<Exception> onFailure) {
		final ResultCallback<Map<String, String>> callback = new ResultCallback<>(onSuccess, onFailure);
		TaskRunner.run(new GetFunctionsTask(this, connection, databaseName, functionNames, callback), null, callback);
	}

	@Override
	public void deleteFunctions(final Connection3 connection, final String databaseName, final List<String> functionNames, final Runnable onSuccess, final Consumer<Exception> onFailure) {
		final CompletionCallback callback = new CompletionCallback(onSuccess, onFailure);
		TaskRunner.run(new DeleteFunctionsTask(this, connection, databaseName, functionNames, callback), null, callback);
	}

	@Override
	public void listFunctionNames(final Connection3 connection, final String databaseName, final BiConsumer<Date, List<String>> onSuccess, final Consumer<Exception> onFailure) {
		final TimedResultCallback callback = new TimedResultCallback(onSuccess, onFailure);
		TaskRunner.run(new ListFunctionNamesTask(this, connection, databaseName, callback), null, callback);
	}

	@Override
	public void saveFunction(final Connection3 connection, final String databaseName, final String functionName, final String code, final Supplier<Boolean> overwritePrompt, final Consumer<Boolean> onSuccess, final Consumer<Exception> onFailure) {
		final ResultCallback<Boolean> callback = new ResultCallback<>(onSuccess, onFailure);
		TaskRunner.run(new SaveFunctionTask(this, connection, databaseName, functionName, code, overwritePrompt, callback), null, callback);
	}

	@Override
	public boolean putFunction(final Connection3 connection, final String databaseName, final String functionName, final String code, final Supplier<Boolean> overwritePrompt) {
		if (functionName == null) {
			throw new IllegalArgumentException("Function name cannot be null");
		}

		// Wrapping the source in a BSON Code object stores it as JavaScript code rather than as a
		// plain string.
		final Code codeObj = new Code(code);

		/** Valid javascript function check */
		final List<String> errors = validateFunction(code);
		if (!errors.isEmpty()) {
			// All validation messages are joined into one exception message, separated by blank
			// lines, and nothing is written.
			throw new IllegalArgumentException(String.join("\n\n", errors));
		}

		/** Save logic */
		final DBCollection coll = getCollection2(connection, databaseName);
		// With no prompt, an upsert on _id replaces or creates the whole document, so any other
		// fields in an existing document are dropped.
		if (overwritePrompt == null) {
			final DBObject dbObj = new BasicDBObject("_id", functionName).append(VALUE_FIELD, codeObj);
			coll.update(new BasicDBObject("_id", functionName), dbObj, true, false);
			return true;
		}
		try {
			// Inserting first lets the unique _id signal an existing name through
			// DuplicateKeyException.
			coll.insert(new BasicDBObject("_id", functionName).append(VALUE_FIELD, codeObj));
			return true;
		} catch (DuplicateKeyException e) {
			// The prompt is asked only when the name already exists. A yes sets just the value
			// field and leaves other fields intact; a no returns false with nothing changed.
			if (overwritePrompt.get()) {
				coll.update(new BasicDBObject("_id", functionName), 
							new BasicDBObject("$set", new BasicDBObject(VALUE_FIELD, codeObj)),
							true,
							false);
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void saveFunctionAsync(final Connection3 connection, final String databaseName, final String functionName, final String code, final Supplier<Boolean> overwritePrompt, final Consumer<Boolean> onSuccess, final Consumer<Exception> onFailure) {
		final ResultCallback<Boolean> callback = new ResultCallback<>(onSuccess, onFailure);
		TaskRunner.run(new SaveFunctionTask(this, connection, databaseName, functionName, code, overwritePrompt, callback), null, callback);
	}

	@Override
	public void hasFunction(final Connection3 connection, final String databaseName, final String functionName, final Consumer<Boolean> onSuccess, final Consumer<Exception> onFailure) {
		final ResultCallback<Boolean> callback = new ResultCallback<Boolean>(onSuccess, onFailure);
		TaskRunner.run(new FunctionExistsTask(this, connection, databaseName, functionName, callback), null, callback);
	}

	/**
	 * Returns the source text of a stored value: a BSON Code value gives its code, and any other
	 * value gives its toString. If the document lacks the field, obj is null and getClass throws
	 * NullPointerException, so GetFunctionTask checks for the field first.
	 */
	final String extractCode(final DBObject result) {
		final Object obj = result.get(VALUE_FIELD);
		Logger.debug("Object type is: {0}", obj.getClass());
		if (obj instanceof Code) {
			return ((Code)obj).getCode();
		} else {
			return obj.toString();
		}
	}
}
