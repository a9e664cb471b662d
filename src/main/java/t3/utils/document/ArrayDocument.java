package t3.utils.document;

/**
 * A document whose only field is an array, so a list of values can be shown and exported like a
 * result document.
 */
public class ArrayDocument extends Document2 {
	private final ArrayField values;

	public ArrayDocument(ArrayField values) {
		this.values = values;
		setName(values.getName());
		// The array keeps its own parent, so its elements still belong to the document they came
		// from.
		children().add(values);
	}

	public ArrayField getValues() {
		return values;
	}
}
