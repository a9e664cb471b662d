package db.sqlnosql;

/**
 * An SQL operation failed: reading metadata, running a statement or a query. Unchecked, so the
 * JDBC wrappers can throw it from any call.
 */
public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * An operation on the given SQL text failed; the message names both and the cause's message.
     */
    public DatabaseException(String operation, String sql, Throwable cause) {
        super(operation + " failed: " + (cause == null ? "" : cause.getMessage()) + (sql == null || sql.isEmpty() ? "" : "\n" + sql), cause);
    }
}
