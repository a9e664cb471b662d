package t3.utils.export.handling;

/**
 * A SQL row could not be read into a document; the row gives an empty document.
 */
public class ExportRecordException extends RuntimeException {

    public ExportRecordException(String message) {
        super(message);
    }

    public ExportRecordException(String message, Throwable cause) {
        super(message, cause);
    }
}
