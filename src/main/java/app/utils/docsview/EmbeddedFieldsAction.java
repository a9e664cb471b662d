package app.utils.docsview;

/**
 * Whether a documents view shows the fields embedded in objects and arrays as their own columns
 * or keeps them folded in their parent column.
 */
public enum EmbeddedFieldsAction {
	COLLECTION_SHOW_EMBEDDED_FIELDS,
	COLLECTION_HIDE_EMBEDDED_FIELDS
}
