package t3.utils.l.editor;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the editor's context menu each time it opens, so that its items match the current
 * selection and undo state.
 */
final class ResourceMonitor extends MenuAdapter {

	private final SourceEditor editor;

	ResourceMonitor(SourceEditor editor) {
		this.editor = editor;
	}

	@Override
	public void menuShown(MenuEvent e) {
		for (MenuItem item : editor.contextMenu.getItems()) {
			item.dispose();
		}
		editor.fillContextMenu(editor.contextMenu);
	}
}
