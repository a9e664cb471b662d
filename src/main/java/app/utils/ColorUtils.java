package app.utils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colours stored as packed 0xRRGGBB integers (as the table cell colour settings keep them).
 */
public final class ColorUtils {

	private ColorUtils() {
	}

	public static int rgbToInt(int red, int green, int blue) {
		return ((red & 0xFF) << 16) | ((green & 0xFF) << 8) | (blue & 0xFF);
	}

	/** The colour of a packed 0xRRGGBB value. */
	public static Color getColor(Display display, int rgb) {
		return new Color(display, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
	}
}
