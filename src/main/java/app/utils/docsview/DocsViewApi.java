package app.utils.docsview;

/**
 * A view of documents (JSON text, table) that says whether it may change them.
 */
public interface DocsViewApi {

	boolean isReadOnly();

	/** Whether the view's documents may be written. */
	default boolean canWrite() {
		return !isReadOnly();
	}
}
