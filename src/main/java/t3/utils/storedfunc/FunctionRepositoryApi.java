package t3.utils.storedfunc;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import t3.utils.connman.Connection3;

/**
 * Reads and writes the stored JavaScript functions of a database. The asynchronous methods report
 * through their callbacks; the forms the function manager calls (list, load, remove, rename) are
 * built on the repository's own operations.
 */
public interface FunctionRepositoryApi
{
	String getCollectionName();

	void getFunction(Connection3 connection, String databaseName, String functionName, Consumer<String> onSuccess, Consumer<Exception> onFailure);

	void getFunctions(Connection3 connection, String databaseName, List<String> functionNames, Consumer<Map<String, String>> onSuccess,
		Consumer<Exception> onFailure);

	void deleteFunctions(Connection3 connection, String databaseName, List<String> functionNames, Runnable onSuccess, Consumer<Exception> onFailure);

	void listFunctionNames(Connection3 connection, String databaseName, BiConsumer<Date, List<String>> onSuccess, Consumer<Exception> onFailure);

	void saveFunction(Connection3 connection, String databaseName, String functionName, String code, Supplier<Boolean> overwritePrompt,
		Consumer<Boolean> onSuccess, Consumer<Exception> onFailure);

	void saveFunctionAsync(Connection3 connection, String databaseName, String functionName, String code, Supplier<Boolean> overwritePrompt,
		Consumer<Boolean> onSuccess, Consumer<Exception> onFailure);

	/**
	 * Stores the function at once; false when the overwrite prompt declines.
	 */
	boolean putFunction(Connection3 connection, String databaseName, String functionName, String code, Supplier<Boolean> overwritePrompt);

	void hasFunction(Connection3 connection, String databaseName, String functionName, Consumer<Boolean> onSuccess, Consumer<Exception> onFailure);

	/**
	 * The name of the function manager tab.
	 */
	default String getDisplayName()
	{
		return "Stored Functions";
	}

	default boolean saveFunction(Connection3 connection, String databaseName, String functionName, String code, Supplier<Boolean> overwritePrompt)
	{
		return putFunction(connection, databaseName, functionName, code, overwritePrompt);
	}

	default void listFunctionsAsync(Connection3 connection, String databaseName, BiConsumer<List<String>, Date> onSuccess, Consumer<Exception> onFailure)
	{
		listFunctionNames(connection, databaseName, (date, names) -> onSuccess.accept(names, date), onFailure);
	}

	default void loadFunctionAsync(Connection3 connection, String databaseName, String functionName, Consumer<String> onSuccess, Consumer<Exception> onFailure)
	{
		getFunction(connection, databaseName, functionName, onSuccess, onFailure);
	}

	default void loadFunctionsAsync(Connection3 connection, String databaseName, List<String> functionNames, Consumer<Map<String, String>> onSuccess,
		Consumer<Exception> onFailure)
	{
		getFunctions(connection, databaseName, functionNames, onSuccess, onFailure);
	}

	default void removeFunctionAsync(Connection3 connection, String databaseName, String functionName, Runnable onSuccess, Consumer<Exception> onFailure)
	{
		deleteFunctions(connection, databaseName, Collections.singletonList(functionName), onSuccess, onFailure);
	}

	default void removeFunctionsAsync(Connection3 connection, String databaseName, List<String> functionNames, Runnable onSuccess, Consumer<Exception> onFailure)
	{
		deleteFunctions(connection, databaseName, functionNames, onSuccess, onFailure);
	}

	/**
	 * Stores the function's code under the new name (asking before overwriting one there) and then
	 * removes the old name; the result is false when the overwrite was declined.
	 */
	default void renameFunctionAsync(Connection3 connection, String databaseName, String oldName, String newName, Supplier<Boolean> overwritePrompt,
		Consumer<Boolean> onSuccess, Consumer<Exception> onFailure)
	{
		getFunction(connection, databaseName, oldName, code -> saveFunctionAsync(connection, databaseName, newName, code, overwritePrompt, saved -> {
			if (saved)
				deleteFunctions(connection, databaseName, Collections.singletonList(oldName), () -> onSuccess.accept(true), onFailure);
			else
				onSuccess.accept(false);
		}, onFailure), onFailure);
	}
}
