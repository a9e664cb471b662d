package t3.utils.document;

/**
 * How arrays are written when rows are turned into documents. EXACT keeps each value as it is.
 */
public enum CountLabelProvider {
	EXACT
}
