package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.ThemeSettings;

/**
 * Creates colours and derives lighter, darker or faded variants of them. Colours made here need
 * no disposing.
 */
public final class ColorUtils {

	private ColorUtils() {
	}

	public static Color rgb(int red, int green, int blue) {
		return new Color(clamp(red), clamp(green), clamp(blue));
	}

	public static Color color(int red, int green, int blue) {
		return rgb(red, green, blue);
	}

	public static Color create(int red, int green, int blue) {
		return rgb(red, green, blue);
	}

	public static Color fromRgb(int red, int green, int blue) {
		return rgb(red, green, blue);
	}

	public static Color getColor(int red, int green, int blue) {
		return rgb(red, green, blue);
	}

	public static Color getColor(RGB rgb) {
		return rgb == null ? null : rgb(rgb.red, rgb.green, rgb.blue);
	}

	public static Color copy(Color color) {
		return color == null ? null : new Color(color.getRGBA());
	}

	/** Adds amount to every channel: negative darkens, positive lightens. */
	public static Color shade(Color color, int amount) {
		RGB c = color.getRGB();
		return rgb(c.red + amount, c.green + amount, c.blue + amount);
	}

	/** Moves every channel by amount away from the colour's own brightness (dark gets lighter, light darker). */
	public static Color derive(Color color, int amount) {
		RGB c = color.getRGB();
		boolean dark = luminance(c) < 128;
		return shade(color, dark ? amount : -amount);
	}

	/** A weaker variant of the colour, as for disabled text. */
	public static Color fade(Color color, int amount) {
		return derive(color, amount);
	}

	/** Background of a field whose input is wrong. */
	public static Color errorBackground() {
		return ThemeSettings.INSTANCE.isDarkTheme() ? rgb(110, 40, 40) : rgb(255, 204, 204);
	}

	public static Color getHighlightBackground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
	}

	public static Color getHighlightForeground() {
		return Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
	}

	private static int luminance(RGB c) {
		return (c.red * 299 + c.green * 587 + c.blue * 114) / 1000;
	}

	private static int clamp(int value) {
		return Math.max(0, Math.min(255, value));
	}
}
