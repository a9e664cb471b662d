package t3.utils.gui;

/**
 * The fonts that the application shares through the FontRegistry.
 */
public enum FontKey {
	EDITOR_FONT, RADIO_BUTTON_MAIN_FONT, RADIO_BUTTON_DESCRIPTION_FONT, RADIO_BUTTON_LINK_FONT
}
