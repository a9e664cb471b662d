package t3.utils.settings;

/**
 * Saves the window display flags along with the application settings.
 */
public final class AppState {
	private static final AppState INSTANCE = new AppState();

	private AppState() {
	}

	public static AppState getInstance() {
		return INSTANCE;
	}

	public void save() {
		AppSettings.getInstance().save();
	}
}
