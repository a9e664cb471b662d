package app.utils.docsview;

/**
 * What changed in a field that a documents panel is told about.
 */
public enum FieldChange {
}
