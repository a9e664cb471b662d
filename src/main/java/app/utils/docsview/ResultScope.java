package app.utils.docsview;

/**
 * Which documents a value change applies to: the document of the edited field.
 */
public enum ResultScope {
	CURRENT_DOCUMENT
}
