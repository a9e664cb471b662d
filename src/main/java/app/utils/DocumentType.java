package app.utils;

/**
 * The kind of script document a tab keeps in a file.
 */
public enum DocumentType {
	AGGREGATION_QUERY, MAP_REDUCE
}
