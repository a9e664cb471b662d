package t3.utils.gui;

import java.util.Deque;
import java.util.LinkedList;

import org.eclipse.swt.widgets.Text;

/**
 * Install UndoManager onto a Text widget to provide a record of changing state
 * for the specified text widget
 */
public class UndoManager {

	private final int defaultMaxRedoStates = 1000;
	/**
	 * Beyond 100 undo entries the oldest snapshots are dropped.
	 */
	private final int maxUndoStates = 100;
	private Text text;
	private Deque undoStack = new LinkedList();
	private Deque redoStack = new LinkedList();
	private boolean suppressRecording = false;

	/**
	 * install keeps no reference; the manager is held only by the listeners it registers.
	 */
	public static void install(Text text){
		new UndoManager(text);
	}

	private UndoManager(Text text) {
		this.text = text;
		initialize();
	}

	private void initialize() {

		hookVerify();
		hookKeys();
	}

	private void hookVerify() {
		// Verify fires before the change is applied, so the snapshot holds the text as it was.
		text.addVerifyListener(
				e -> {
					if (!suppressRecording) recordState();
				}
		);
		// shift+delete cuts on Windows
		TextEditFixes.installShiftDeleteCut(text);
	}

	/**
	 * A new edit invalidates the redo history.
	 */
	private void recordState(){
		undoStack.addLast(captureState(true));
		trimUndoStack();
		redoStack.clear();
	}

	private void trimUndoStack() {
		while (undoStack.size() > maxUndoStates) {
			undoStack.removeFirst();
		}
	}

	private void hookKeys() {
		text.addKeyListener(new UndoKeyListener(this));
	}

	/**
	 * Undo and redo each push the current state onto the opposite stack before restoring.
	 */
	final void performUndo() {
		if (undoStack.isEmpty()) {
			return;
		}
		// save current for redo
		redoStack.addLast(captureState(false));

		// get the state we need to undo
		restoreState(popMergedState());
	}

	final void performRedo() {
		if (redoStack.isEmpty()) {
			return;
		}
		// save current to undo stack
		undoStack.addLast(captureState(false));

		// get the state we need to restore
		restoreState((TextSnapshot) redoStack.removeLast());
	}

	private void setTextSilently(String newText) {
		// Stops restores and resets from being recorded by the verify listener.
		suppressRecording = true;
		try {
			text.setText(newText);
		} finally {
			suppressRecording = false;
		}
	}

	public void resetText(String newText) {
		undoStack.clear();
		redoStack.clear();
		setTextSilently(newText);
	}

	/**
	 * Pops the most recent TextSnapshot and every older one it can merge with,
	 * returning the oldest of them.
	 */
	TextSnapshot popMergedState(){
		// Each older snapshot is tested against the top one, not against its neighbour. With stack
		// [A, B, C] where C merges with B and with A, all three are removed and A is returned. The
		// undo stack must not be empty.
		TextSnapshot current, nextDown = current = (TextSnapshot) undoStack.removeLast();

		while (!undoStack.isEmpty()) {
			if (current.canMergeWith((TextSnapshot) undoStack.getLast())) {
				nextDown = (TextSnapshot) undoStack.removeLast();
			}
			else {
				break;
			}
		}
		return nextDown;
	}

	private TextSnapshot captureState(boolean forUndo) {
		return new TextSnapshot(this,
				text.getText(),
				text.getCaretPosition(),
				forUndo
		);
	}

	private void restoreState(TextSnapshot state){
		setTextSilently(state.text);
		text.setSelection(state.selection);
	}
}
