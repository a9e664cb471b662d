package t3.utils.gui.theming;

/**
 * The look the user chose: the operating system's own, the application's dark theme, or the
 * macOS (10.14+) appearance that follows the system.
 */
public enum ThemeMode {
	native_theme, dark_theme, mojave_theme
}
