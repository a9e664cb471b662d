package t3.utils.gui.theming;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import t3.utils.settings.AppSettings;

/**
 * The theme mode of this run and what follows from it for drawing. The mode is read from the
 * settings on first use, so a change made in the preferences takes effect after a restart.
 */
public final class ThemeSettings {

	public static final ThemeSettings INSTANCE = new ThemeSettings();
	public static final ThemeSettings current = INSTANCE;
	public static final ThemeSettings CURRENT = INSTANCE;
	/** The same settings, asked whether the dark look is on (isEnabled). */
	public static final ThemeSettings darkMode = INSTANCE;

	private ThemeMode mode;

	private ThemeSettings() {
	}

	public synchronized ThemeMode getMode() {
		if (mode == null) {
			try {
				mode = AppSettings.getInstance().getThemeMode();
			} catch (RuntimeException e) {
				Logger.warn(e, "theme mode not readable, using the native theme");
			}
			if (mode == null) {
				mode = ThemeMode.native_theme;
			}
		}
		return mode;
	}

	/** Sets the mode for this run (the caller stores it in the settings). */
	public synchronized void setMode(ThemeMode mode) {
		this.mode = mode;
	}

	/** True when the application paints its own colours (the dark theme). */
	public boolean isCustomTheme() {
		return getMode() == ThemeMode.dark_theme;
	}

	public boolean isDarkTheme() {
		return getMode() == ThemeMode.dark_theme;
	}

	/** Dark theme, or the macOS appearance while the system is dark. */
	public boolean isDarkModeActive() {
		return isDarkTheme() || (getMode() == ThemeMode.mojave_theme && systemDark());
	}

	public boolean isDarkMode() {
		return isDarkModeActive();
	}

	public boolean isDarkAppearance() {
		return isDarkModeActive();
	}

	public boolean isEnabled() {
		return isDarkModeActive();
	}

	public boolean isAltTheme() {
		return getMode() == ThemeMode.mojave_theme;
	}

	public boolean isActive() {
		return isCustomTheme();
	}

	public boolean isThemed() {
		return isCustomTheme();
	}

	public boolean hasCustomBackground() {
		return isCustomTheme();
	}

	public boolean hasThemeColors() {
		return isCustomTheme();
	}

	public boolean isFlatStyle() {
		return isCustomTheme();
	}

	public boolean isSystemDefault() {
		return !isCustomTheme();
	}

	public boolean usesNativeTheme() {
		return !isCustomTheme();
	}

	public boolean useOsStyling() {
		return !isCustomTheme();
	}

	public boolean isNativeChrome() {
		return !isCustomTheme();
	}

	public boolean isNativeHeader() {
		return !isCustomTheme();
	}

	/** Windows' native controls ignore some colours; there the themed look keeps their own backgrounds. */
	public boolean usesLegacyRendering() {
		return Platform.isWindows() && isCustomTheme();
	}

	public boolean isFocusHighlightEnabled() {
		return !isCustomTheme();
	}

	public boolean isHighContrast() {
		Display display = Display.getCurrent();
		return display != null && display.getHighContrast();
	}

	/** The classpath folder of the 12x12 type icons of this theme. */
	public String iconDirectory() {
		return isDarkModeActive() ? "/t3/utils/fc/types-dark/12x12/" : "/t3/utils/fc/types/12x12/";
	}

	/** CSS rules that give a web page the theme's colours. */
	public CharSequence getCss() {
		return Theme.css();
	}

	private static boolean systemDark() {
		try {
			return Display.isSystemDarkTheme();
		} catch (RuntimeException | LinkageError e) {
			return false;
		}
	}
}
