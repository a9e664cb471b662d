package t3.utils.document;

/**
 * The settings that decide how fields are put together into documents.
 */
public interface DocumentContext {
	CountLabelProvider getArrayStrategy();

	/**
	 * Whether a dotted field name such as "address.city" makes a sub-document.
	 */
	boolean isAllowSubDocuments();
}
