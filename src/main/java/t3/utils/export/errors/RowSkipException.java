package t3.utils.export.errors;

/**
 * A row of a SQL table is left out of the import.
 */
public class RowSkipException extends Exception {

    public RowSkipException(String message) {
        super(message);
    }

    public RowSkipException(String message, Throwable cause) {
        super(message, cause);
    }
}
