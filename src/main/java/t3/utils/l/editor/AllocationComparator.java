package t3.utils.l.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Escape in the replace field closes the find bar; Enter stays a key for the field's key bindings.
 */
final class AllocationComparator implements TraverseListener {

	private final SourceEditor editor;

	AllocationComparator(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_ESCAPE) {
			editor.hideFindBar();
			editor.resetSearchStart();
			editor.getViewer().getTextWidget().setFocus();
			e.doit = false;
		} else if (e.detail == SWT.TRAVERSE_RETURN) {
			e.doit = false;
		}
	}
}
