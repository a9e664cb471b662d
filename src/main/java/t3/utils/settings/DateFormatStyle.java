package t3.utils.settings;

/**
 * How date values are shown: ISO 8601 or the format of the current locale.
 */
public enum DateFormatStyle {
	ISO,
	CURRENT_LOCALE
}
