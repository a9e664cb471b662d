package t3.utils.tools.dump;

/**
 * An export or copy could not open, write or close its target; the message says which.
 */
public class ExporterException extends RuntimeException {

    public ExporterException(String message) {
        super(message);
    }

    public ExporterException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public ExporterException(String message, Throwable cause) {
        super(message, cause);
    }
}
