package app.utils;

/**
 * The kind of document that a script tab holds.
 */
public enum CollectionKind {
	SQL_TAB
}
