package t3.utils.document;

/**
 * How a document compares between a source and a target collection.
 */
public enum DiffType {
	DIFFERING,
	SOURCE_ONLY,
	TARGET_ONLY
}
