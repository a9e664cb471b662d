package t3.utils.settings;

/**
 * The order documents are read in when copied: 1 for ascending _id.
 */
public class SortSettings {
	private final AppSettings settings;

	SortSettings(AppSettings settings) {
		this.settings = settings;
	}

	public int getSort() {
		return settings.getInt("sort.idOrder", 1);
	}
}
