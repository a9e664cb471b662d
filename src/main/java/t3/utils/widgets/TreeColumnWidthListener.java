package t3.utils.widgets;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;

// expands column width to remaining width
final class TreeColumnWidthListener implements Listener {
	/**
	 * Applies only to trees without columns.
	 */
	final Tree tree;

	TreeColumnWidthListener(Tree tree) {
		this.tree = tree;
	}

	@Override
	public void handleEvent(Event event) {
		if (tree.getClientArea().width > event.x + event.width) {
			// only if the tree has no columns
			if (tree.getColumnCount() < 1) {
				// Example: client width 300 and cell x 20 give a cell width of 280.
				event.width = tree.getClientArea().width - event.x;
			}
		}
	}
}
