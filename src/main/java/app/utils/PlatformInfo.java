package app.utils;

/**
 * Operating system checks under the name some dialogs use; they answer as {@link Platform} does.
 */
public final class PlatformInfo {

	private PlatformInfo() {
	}

	public static boolean isWindows() {
		return Platform.isWindows();
	}

	public static boolean isMac() {
		return Platform.isMac();
	}

	public static boolean isLinux() {
		return Platform.isLinux();
	}
}
