package t3.utils.gui;

/**
 * The level of a tab that has keyboard focus: the top-level tab itself, its results tabs or its
 * stages (for the next/previous tab commands).
 */
public enum FocusArea {
	TOP_LEVEL_TAB, RESULTS_TAB, STAGES
}
