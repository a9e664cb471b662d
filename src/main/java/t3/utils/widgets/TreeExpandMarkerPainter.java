/*
 * Paint listener that, for tree items with children, lays a white fill at alpha 40 over the area
 * to the left of the item.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

// shows expanded region
final class TreeExpandMarkerPainter implements Listener {
	final Tree tree;

	TreeExpandMarkerPainter(Tree tree) {
		this.tree = tree;
	}

	@Override
	public void handleEvent(Event event) {
		var item = (TreeItem) event.item;
		if (item.getItemCount() > 0) {
			var treeClientArea = tree.getClientArea();
			var behindBoxBounds = item.getBounds();

			var parent = item.getParentItem();
			var x = 0;
			var y = 0;
			var width = 0;
			var height = 0;
			// For a child item the box runs from just left of the parent's image to the item's own
			// x. An image width of 0 counts as -3; for example, a parent at x 40 with a 16-pixel
			// image starts the box at 40 - 16 - 3 = 21.
			if (parent != null) {
				var parentBounds = parent.getBounds();
				var realImageBounds = parent.getImageBounds(0);
				var imageWidth = 0;
				if (realImageBounds.width != 0) {
					imageWidth = realImageBounds.width;
				} else {
					imageWidth = -3;
				}
				int d = 3;
				x = parentBounds.x - imageWidth - d;
				y = behindBoxBounds.y + d;
				width = Math.abs(parentBounds.x - behindBoxBounds.x) - 1;
				height = behindBoxBounds.height - 4;
			} else {
				var realImageBounds = item.getImageBounds(0);
				var imageWidth = 0;
				if (realImageBounds.width != 0) {
					imageWidth = realImageBounds.width;
				} else {
					imageWidth = -3;
				}
				int d = 3;
				x = treeClientArea.x + d;
				y = behindBoxBounds.y + d;
				width = Math.abs(treeClientArea.x - behindBoxBounds.x) - imageWidth - 7;
				height = behindBoxBounds.height - 4;
			}

			var gc = event.gc;
			gc.setAlpha(40);
			gc.setBackground(event.display.getSystemColor(SWT.COLOR_WHITE));
			gc.fillRectangle(x, y, width, height);
			// Restores full opacity so later drawing on this GC is not translucent.
			gc.setAlpha(255);
		}
	}
}
