package t3.utils.explain;

import com.mongodb.CommandResult;
import com.mongodb.DBObject;
import com.mongodb.ExplainVerbosity;

import t3.utils.json.format.JsonFormatter;

/**
 * The query plan that the server returned for an explained query.
 */
public class ExplainResult {
	private final DBObject result;

	private ExplainResult(DBObject result) {
		this.result = result;
	}

	/** The plan of a server reply; a failed command reply throws its error. */
	public static ExplainResult of(DBObject reply) {
		if (reply instanceof CommandResult) {
			((CommandResult) reply).throwOnError();
		}
		return new ExplainResult(reply);
	}

	/** The verbosity as the explain command names it. */
	public static String verbosityName(ExplainVerbosity verbosity) {
		switch (verbosity) {
		case EXECUTION_STATS:
			return "executionStats";
		case ALL_PLANS_EXECUTIONS:
			return "allPlansExecution";
		default:
			return "queryPlanner";
		}
	}

	public DBObject getResult() {
		return result;
	}

	/** The plan as indented JSON. */
	public String getText() {
		return new JsonFormatter(2).format(result.toString());
	}
}
