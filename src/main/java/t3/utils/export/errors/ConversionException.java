package t3.utils.export.errors;

/**
 * A value of a SQL row could not be converted to its document field type; the row is left out.
 */
public class ConversionException extends RowSkipException {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
