package t3.errors;

/**
 * Saved data is not in a format this version can read.
 */
public class InvalidFormatException extends RuntimeException {

    public InvalidFormatException(String message) {
        super(message);
    }
}
