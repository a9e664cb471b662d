package t3.utils.bson.sql.errors;

/**
 * SQL text that holds another number of statements than the action needs (one, for a selection
 * that is run).
 */
public class StatementCountException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public StatementCountException(String message) {
		super(message);
	}
}
