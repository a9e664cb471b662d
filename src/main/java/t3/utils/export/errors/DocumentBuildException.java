package t3.utils.export.errors;

/**
 * A document could not be built from a row of a SQL table; the row gives an empty document.
 */
public class DocumentBuildException extends Exception {

    public DocumentBuildException(String message) {
        super(message);
    }

    public DocumentBuildException(String message, Throwable cause) {
        super(message, cause);
    }
}
