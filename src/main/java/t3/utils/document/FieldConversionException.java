package t3.utils.document;

import java.util.Map;

/**
 * Values that could not be converted to their field types, as an error message per field name.
 */
public class FieldConversionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Map<String, String> fieldErrors;

	public FieldConversionException(Map<String, String> fieldErrors) {
		super("Fields could not be converted: " + fieldErrors.keySet());
		this.fieldErrors = fieldErrors;
	}

	public Map<String, String> getFieldErrors() {
		return fieldErrors;
	}
}
