/*
 * Paint listener for a table. On Windows it suppresses native foreground drawing and, with
 * separators on, draws a one-pixel line in the table's foreground color to the right of each cell
 * and under the last row. It then shrinks the event bounds so those lines are not painted over.
 * Selected items get black text, or on Windows with theme selection a theme-colored background;
 * other items use the table's foreground.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import app.utils.Platform;
import t3.utils.gui.theming.Theme;

final class TableSeparatorListener implements Listener {
	final Table table;
	final boolean showSeparator;
	final boolean useThemeSelection;


	TableSeparatorListener(Table table, boolean showSeparator, boolean useThemeSelection) {
		this.table = table;
		this.showSeparator = showSeparator;
		this.useThemeSelection = useThemeSelection;
	}
	@Override
	public void handleEvent(Event event) {
		var item = (TableItem) event.item;
		GC gc = event.gc;
		// Only the row equal to the table's final item gets the bottom line.
		var lastItem = item.equals(table.getItem(table.getItemCount() - 1));
		if (Platform.isWindows()) {
			// suppress native foreground drawing
			event.detail &= ~SWT.FOREGROUND;
			if (showSeparator) {
				// separator right of the cell
				gc.setBackground(table.getForeground());
				event.gc.fillRectangle(event.x + event.width - 1, event.y, 1, event.height);
				if (lastItem) {
					// separator underneath last row
					event.gc.fillRectangle(event.x, event.y + event.height - 1, event.width, 1);
				}
				// Shrinking width, and height for the last row, keeps the lines just drawn outside
				// the area the rest of the paint covers.
				event.width--;
				if (lastItem) {
					event.height--;
				}
			}
		}
		// handle selection
		if ((event.detail & SWT.SELECTED) != 0) {

			if (!useThemeSelection) {
				item.setForeground(item.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			} else {
				if (Platform.isWindows()) {
					gc.setBackground(Theme.getColor("windows-tree-selection-background"));
					gc.fillRectangle(event.getBounds());
				}
			}

		} else {
			item.setForeground(table.getForeground());
		}
	}

}
