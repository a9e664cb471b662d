package t3.utils.document;

/**
 * The document that an array export source reads its schema from; the same as ArrayDocument.
 */
public class ArrayFieldDocument extends ArrayDocument {

	public ArrayFieldDocument(ArrayField values) {
		super(values);
	}
}
