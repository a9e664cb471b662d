package t3.utils.settings;

/**
 * Which documents a preliminary schema scan reads.
 */
public enum SchemaScanTarget {
	FIRST_DOCUMENTS("First documents"),
	RANDOM_DOCUMENTS("Random sample of documents"),
	ALL_DOCUMENTS("All documents");

	private final String text;

	SchemaScanTarget(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
