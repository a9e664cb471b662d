package t3.utils.settings;

/**
 * The ways a list of documents can be shown.
 */
public enum ViewConfig {
	TREE_VIEW,
	TABLE_VIEW,
	JSON_VIEW
}
