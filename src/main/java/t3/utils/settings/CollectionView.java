package t3.utils.settings;

/**
 * The view a collection opens in, as chosen in the preferences; its text is what the preferences
 * show and read back.
 */
public enum CollectionView {
	TREE("Tree View", ViewConfig.TREE_VIEW),
	TABLE("Table View", ViewConfig.TABLE_VIEW),
	JSON("JSON View", ViewConfig.JSON_VIEW);

	private final String text;
	private final ViewConfig viewConfig;

	CollectionView(String text, ViewConfig viewConfig) {
		this.text = text;
		this.viewConfig = viewConfig;
	}

	public ViewConfig getViewConfig() {
		return viewConfig;
	}

	/**
	 * The view with the given text or name; null when none has it.
	 */
	public static CollectionView fromString(String text) {
		for (CollectionView view : values()) {
			if (view.text.equals(text) || view.name().equals(text)) {
				return view;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return text;
	}
}
