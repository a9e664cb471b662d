package t3.utils.shell.session.execution;

import com.google.gson.Gson;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

import t3.utils.shell.session.ShellEvaluator;

/**
 * Gives the dialogs and panels of a shell tab documents read through the session's shell. After a
 * restart it is pointed at the new shell.
 */
public class DialogAdapter implements ResultSource
{
	private volatile StatementExecutor executor;

	public DialogAdapter(ShellEvaluator evaluator)
	{
		this.executor = new StatementExecutor(evaluator);
	}

	public void setExecutor(StatementExecutor executor)
	{
		this.executor = executor;
	}

	@Override
	public List<DBObject> sample(String database, String collection, int limit)
	{
		Gson gson = new Gson();
		Object value = executor.evaluateValue("db.getSiblingDB(" + gson.toJson(database) + ").getCollection("
			+ gson.toJson(collection) + ").find().limit(" + limit + ").toArray()");
		List<DBObject> documents = new ArrayList<>();
		if (value instanceof List)
		{
			for (Object element : (List<?>) value)
				if (element instanceof DBObject)
					documents.add((DBObject) element);
		}
		return documents;
	}
}
