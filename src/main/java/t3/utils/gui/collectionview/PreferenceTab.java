package t3.utils.gui.collectionview;

/**
 * The tabs of the preferences dialog; the tool tabs (IntelliShell, mongodump, mongorestore) live
 * inside the MongoDB tools tab.
 */
public enum PreferenceTab {
	GENERAL("General"),
	TABLE_CELL_COLOR("Table Cell Colors"),
	MONGOTOOLS("MongoDB Tools"),
	INTELLISHELL("IntelliShell"),
	MONGODUMP("mongodump"),
	MONGORESTORE("mongorestore"),
	JDBC_DRIVERS("JDBC Drivers"),
	LEGACY_UUID("Legacy UUID"),
	BACKGROUND("Background"),
	NETWORK("Network"),
	UPDATES("Updates");

	private final String name;

	PreferenceTab(String name) {
		this.name = name;
	}

	/** The title of the tab. */
	public String getName() {
		return name;
	}
}
