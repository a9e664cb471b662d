package t3.dataman.mongodb.query;

/**
 * How the conditions of a query group are joined: all (AND), any (OR), none (NOR), or, for the
 * elements of an array, some element matching all (elemMatch) or none matching (not elemMatch).
 */
public enum QueryConnector {
	AND("AND", "$and"),
	OR("OR", "$or"),
	NOR("NOR", "$nor"),
	ELEM_MATCH("elemMatch", "$elemMatch"),
	NOT_ELEM_MATCH("not elemMatch", "$not.$elemMatch");

	private final String label;
	private final String internalName;

	QueryConnector(String label, String internalName) {
		this.label = label;
		this.internalName = internalName;
	}

	/** The connector that a label or internal name stands for; AND when none does. */
	public static QueryConnector getByString(String text) {
		for (QueryConnector connector : values()) {
			if (connector.label.equals(text) || connector.internalName.equals(text) || connector.name().equals(text)) {
				return connector;
			}
		}
		return AND;
	}

	public String getInternalName() {
		return internalName;
	}

	public boolean isElemMatch() {
		return this == ELEM_MATCH || this == NOT_ELEM_MATCH;
	}

	@Override
	public String toString() {
		return label;
	}
}
