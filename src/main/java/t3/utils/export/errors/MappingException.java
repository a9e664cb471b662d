package t3.utils.export.errors;

/**
 * The mapping of a SQL table to a document could not be applied to a row.
 */
public class MappingException extends DocumentBuildException {

    public MappingException(String message) {
        super(message);
    }

    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
