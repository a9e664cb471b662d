/*
 * Unchecked exception with no message or fields of its own.
 */
package db.sqlnosql;

public class SqlRuntimeException extends RuntimeException {
}
