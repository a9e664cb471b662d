package t3.utils.export.handling;

/**
 * A field of a SQL row could not be read into a document; the row gives no document.
 */
public class ExportFieldException extends RuntimeException {

    public ExportFieldException(String message) {
        super(message);
    }

    public ExportFieldException(String message, Throwable cause) {
        super(message, cause);
    }
}
