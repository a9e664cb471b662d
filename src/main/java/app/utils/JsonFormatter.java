package app.utils;

/**
 * Writes a document or value as JSON text in one flavour.
 */
public interface JsonFormatter {
	ExportRecord format(Object element, SerializationMode mode);

	/**
	 * The same as format with SerializationMode.NONE.
	 */
	ExportRecord formatDefault(Object element);
}
