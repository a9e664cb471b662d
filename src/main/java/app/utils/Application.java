package app.utils;

/**
 * Access to the facts of the running application.
 */
public final class Application {
	private Application() {
	}

	public static AppInfo getAppInfo() {
		return AppInfo.getInstance();
	}
}
