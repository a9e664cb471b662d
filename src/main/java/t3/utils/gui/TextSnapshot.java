package t3.utils.gui;

/**
 * A recorded text and caret position of a widget under an UndoManager. Snapshots recorded while
 * typing quickly merge, so that one undo takes back a burst of typing.
 */
final class TextSnapshot {

	/** Snapshots recorded within this time of each other belong to one burst of typing. */
	private static final long MERGE_INTERVAL_MILLIS = 750;

	final String text;
	final int selection;
	private final boolean recorded;
	private final long time = System.currentTimeMillis();

	/**
	 * @param recorded true for a snapshot recorded before an edit, false for one taken around an
	 *        undo or redo
	 */
	TextSnapshot(UndoManager owner, String text, int selection, boolean recorded) {
		this.text = text;
		this.selection = selection;
		this.recorded = recorded;
	}

	/** True when both were recorded before edits within the merge interval. */
	boolean canMergeWith(TextSnapshot other) {
		return recorded && other.recorded && Math.abs(time - other.time) <= MERGE_INTERVAL_MILLIS;
	}
}
