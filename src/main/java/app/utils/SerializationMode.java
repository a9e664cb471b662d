package app.utils;

/**
 * How a value is written as text: NONE writes fields with their names, FIELD_VALUE_ONLY drops the
 * name of the outer field, FIELD_WITH_FULL_PATHNAME writes its dotted path instead,
 * CUT_OFF_BINARY_BLOBS shortens long binary data for display, SORT_CLAUSE writes a document as an
 * ordered list of pairs.
 */
public enum SerializationMode {
	NONE,
	CUT_OFF_BINARY_BLOBS,
	FIELD_VALUE_ONLY,
	FIELD_WITH_FULL_PATHNAME,
	SORT_CLAUSE
}
