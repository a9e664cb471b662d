package t3.utils.gui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * The application's shared fonts by key. The editor font comes from the settings and can be
 * changed at run time; the others derive from the system font.
 */
public final class FontRegistry {

	private static final Map<FontKey, FontData> DATA = new EnumMap<>(FontKey.class);
	private static final Map<FontKey, Font> FONTS = new EnumMap<>(FontKey.class);

	private FontRegistry() {
	}

	/** Reads the editor font from the settings; the other fonts follow the system font. */
	public static synchronized void initFonts() {
		FontData editor = JFaceResources.getTextFont().getFontData()[0];
		try {
			AppSettings settings = AppSettings.getInstance();
			String name = settings.getEditorFontName();
			if (name != null && !name.isEmpty()) {
				editor = new FontData(name, settings.getEditorFontHeight(), settings.getEditorFontStyle());
			}
		} catch (RuntimeException e) {
			Logger.warn(e, "editor font settings not readable, using the default text font");
		}
		DATA.put(FontKey.EDITOR_FONT, editor);
	}

	public static Font get(FontKey key, Display display) {
		return getFont(key, display);
	}

	public static synchronized Font getFont(FontKey key, Display display) {
		Font font = FONTS.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(display, fontData(key, display));
			FONTS.put(key, font);
		}
		return font;
	}

	/** Replaces the font of key; widgets asking later get the new one. */
	public static synchronized void set(FontKey key, FontData data) {
		DATA.put(key, data);
		Font old = FONTS.remove(key);
		if (old != null && !old.isDisposed()) {
			Display display = old.getDevice() instanceof Display ? (Display) old.getDevice() : Display.getDefault();
			// widgets may still show the old font: dispose it only with the display
			display.disposeExec(old::dispose);
		}
	}

	private static FontData fontData(FontKey key, Display display) {
		FontData data = DATA.get(key);
		if (data != null) {
			return data;
		}
		FontData system = display.getSystemFont().getFontData()[0];
		switch (key) {
		case EDITOR_FONT:
			return JFaceResources.getTextFont().getFontData()[0];
		case RADIO_BUTTON_MAIN_FONT:
			return new FontData(system.getName(), system.getHeight() + 1, SWT.BOLD);
		case RADIO_BUTTON_DESCRIPTION_FONT:
			return new FontData(system.getName(), Math.max(6, system.getHeight() - 1), SWT.NORMAL);
		case RADIO_BUTTON_LINK_FONT:
		default:
			return new FontData(system.getName(), system.getHeight(), SWT.NORMAL);
		}
	}
}
