package app.utils;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * Answers questions about the operating system and windowing toolkit the application runs on.
 */
public final class Platform {

	private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

	private Platform() {
	}

	public static boolean isWindows() {
		return OS.startsWith("windows");
	}

	public static boolean isMac() {
		return OS.startsWith("mac");
	}

	public static boolean isLinux() {
		return !isWindows() && !isMac();
	}

	/** True on Linux when SWT runs on GTK 2 (SWT reports the GTK version in a system property). */
	public static boolean isLinuxGTK2() {
		if (!isLinux()) {
			return false;
		}
		String version = System.getProperty("org.eclipse.swt.internal.gtk.version", "");
		return version.startsWith("2.");
	}

	/** True on macOS 10.14 (Mojave) or later. */
	public static boolean isMacMojaveOrLater() {
		if (!isMac()) {
			return false;
		}
		String[] parts = System.getProperty("os.version", "0").split("\\.");
		try {
			int major = Integer.parseInt(parts[0]);
			int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			return major > 10 || (major == 10 && minor >= 14);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True when the operating system shows its dark appearance. */
	public static boolean isDarkMode() {
		return Display.isSystemDarkTheme();
	}

	/** The name of the SWT windowing system ("gtk", "cocoa", "win32"). */
	public static String getWindowingSystem() {
		return SWT.getPlatform();
	}
}
