package t3.utils.settings;

/**
 * The filters of the current operations view: system and slow operations, and the operation types
 * shown.
 */
public enum CurrentOpsOption {
	OP_ALL(false),
	OP_SLOW(false),
	OP_NONE(true),
	OP_UPDATE(true),
	OP_INSERT(true),
	OP_QUERY(true),
	OP_REMOVE(true),
	OP_GETMORE(true),
	OP_KILLCURSORS(true);

	private final boolean enabledByDefault;

	CurrentOpsOption(boolean enabledByDefault) {
		this.enabledByDefault = enabledByDefault;
	}

	public boolean isEnabledByDefault() {
		return enabledByDefault;
	}
}
