package app.utils.docsview;

/**
 * What of a selected field is copied to the clipboard: the field as JSON, its name, its value as
 * JSON or its value as plain text.
 */
public enum FieldDisplayMode {
	FIELD,
	FIELD_NAME,
	VALUE,
	VALUE_AS_TEXT
}
