package t3.dataman.ui.overlay;

/**
 * A message shown over the content of an editor, such as the note that its results no longer
 * match the query.
 */
public enum OverlayMessage {
	RESULTS_OUT_OF_DATE
}
