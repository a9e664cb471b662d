package t3.dataman.collections.add;

/**
 * The validation levels and actions that MongoDB accepts for a collection validator, in the
 * order the dialog lists them; the defaults are "strict" and "error".
 */
class ValidationOptions {

	static final String[] validationLevels = {"off", "strict", "moderate"};

	static final String[] validationActions = {"error", "warn"};

	private ValidationOptions() {
	}
}
