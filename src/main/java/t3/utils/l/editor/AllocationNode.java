package t3.utils.l.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The button of the editor's stand-alone demo window: opens the find bar.
 */
final class AllocationNode extends SelectionAdapter {

	private final SourceEditor editor;

	AllocationNode(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		editor.setFindBarVisible(true, false);
	}
}
