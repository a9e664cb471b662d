/*
 * Paint listener for trees. On Windows with separators on, it draws a one-pixel line to the right
 * of each cell and under the last item while that item is collapsed. Selected items on Windows get
 * a theme-colored background and text color, with the SELECTED bit cleared afterwards. When
 * separators are shown, the bounds shrink first so the fill leaves the lines visible.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.Platform;
import t3.utils.gui.theming.Theme;

final class TreeItemPainter implements Listener {
	final boolean showSeparator;
	final Tree tree;

	TreeItemPainter(boolean showSeparator, Tree tree) {
		this.showSeparator = showSeparator;
		this.tree = tree;
	}

	@Override
	public void handleEvent(Event event) {
		var item = (TreeItem) event.item;
		// ControlFactory.isLastItem decides which row may get the bottom line.
		var lastItem = ControlFactory.isLastItem(item);
		if (showSeparator) {
			if (Platform.isWindows()) {
				// separator right of the cell
				event.gc.setBackground(tree.getForeground());
				event.gc.fillRectangle(event.x + event.width - 1, event.y, 1, event.height);
				if (!item.getExpanded() && lastItem) {
					// separator underneath last row
					event.gc.fillRectangle(event.x, event.y + event.height - 1, event.width, 1);
				}
			}
		}
		if ((event.detail & SWT.SELECTED) != 0 && Platform.isWindows()) {
			if (showSeparator) {
				event.width--;
				if (lastItem) {
					// separator underneath last row
					event.height--;
				}
			}
			var gc = event.gc;
			gc.setForeground(Theme.getColor("windows-tree-selection-text"));
			gc.setBackground(Theme.getColor("windows-tree-selection-background"));
			gc.fillRectangle(event.getBounds());
			// clear the selected bit so the native selection isn't drawn
			event.detail &= ~SWT.SELECTED;
		} else if ((event.detail & SWT.HOT) != 0 && Platform.isWindows()) {
			// Setting the item's own foreground again leaves its color unchanged, for hot items as
			// for the else branch.
			item.setForeground(item.getForeground());
		} else {
			item.setForeground(item.getForeground());
		}
	}
}
