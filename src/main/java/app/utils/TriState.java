package app.utils;

/**
 * A three-valued truth value: TRUE, FALSE and MIDDLE (neither, or mixed).
 */
public enum TriState {
	FALSE, MIDDLE, TRUE;

	public static TriState fromBoolean(Boolean value) {
		if (value == null) {
			return MIDDLE;
		}
		return value ? TRUE : FALSE;
	}

	/** TRUE and FALSE as Boolean, MIDDLE as null. */
	public Boolean toBoolean() {
		switch (this) {
		case TRUE:
			return Boolean.TRUE;
		case FALSE:
			return Boolean.FALSE;
		default:
			return null;
		}
	}

	/** Three-valued conjunction: FALSE wins, then MIDDLE, else TRUE. */
	public static TriState and(TriState a, TriState b) {
		if (a == FALSE || b == FALSE) {
			return FALSE;
		}
		if (a == MIDDLE || b == MIDDLE || a == null || b == null) {
			return MIDDLE;
		}
		return TRUE;
	}
}
