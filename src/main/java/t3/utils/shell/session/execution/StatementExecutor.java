package t3.utils.shell.session.execution;

import com.mongodb.BasicDBObject;

import t3.utils.shell.session.ShellContext;
import t3.utils.shell.session.ShellEvaluator;

/**
 * Evaluates expressions in the shell for the editor's helpers (completion, the query builder) and
 * reads their values. It does not wait for a shell that is busy running a script.
 */
public class StatementExecutor
{
	private final ShellEvaluator evaluator;

	public StatementExecutor(ShellEvaluator evaluator)
	{
		this.evaluator = evaluator;
	}

	public ShellEvaluator getEvaluator()
	{
		return evaluator;
	}

	/**
	 * The value of the expression as a driver value (a BasicDBObject, a BasicDBList, a String, a
	 * number, ...), or null when it failed, has no value or the shell is busy.
	 */
	public Object evaluateValue(String expression)
	{
		ShellContext context = evaluator.evaluateIfIdle(expression, false);
		if (context == null || context.hasFailed() || context.getText().isEmpty())
			return null;
		return BasicDBObject.parse("{\"value\": " + context.getText() + "}").get("value");
	}
}
