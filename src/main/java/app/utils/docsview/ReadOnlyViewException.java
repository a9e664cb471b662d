package app.utils.docsview;

/**
 * A write was refused because the view it came from is locked read-only.
 */
public class ReadOnlyViewException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ReadOnlyViewException(String message) {
		super(message);
	}
}
