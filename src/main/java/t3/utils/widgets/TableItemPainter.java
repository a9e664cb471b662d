/*
 * Paint listener that draws a table cell's image and text itself, shortening text that does not
 * fit the column with an ellipsis. It returns at once when the owner is an OwnerDrawComposite with
 * owner drawing enabled. A selected cell gets the theme's selection text color and has its
 * SELECTED bit cleared. An unselected cell gets the table's foreground, unless the owner or its
 * parent falls under one of the listed cases, in which case the GC's current foreground is kept.
 */
package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.table.OwnerDrawComposite;
import t3.utils.gui.theming.Theme;
import t3.utils.settings.AppSettings;

final class TableItemPainter implements Listener {
	final Composite owner;
	final Table table;

	TableItemPainter(Composite owner, Table table) {
		this.owner = owner;
		this.table = table;
	}

	@Override
	public void handleEvent(Event event) {
		if (owner instanceof OwnerDrawComposite) {
			if (((OwnerDrawComposite) owner).isOwnerDrawEnabled()) {
				return;
			}
		}
		if ((event.detail & SWT.SELECTED) != 0) {
			event.gc.setForeground(Theme.getColor("windows-tree-selection-text"));
			// Clearing the bit means later handling of this event no longer treats the cell as
			// selected.
			event.detail &= ~SWT.SELECTED;
		} else if (owner instanceof OwnerDrawComposite && AppSettings.getInstance().isCustomForegroundEnabled()) {

		} else if (isA(owner.getParent(), "t3.dataman.sqlexport.ui.ExportMainTab")) {

		} else if (isA(owner.getParent(), "t3.dataman.migration.OverviewPanel")) {

		} else {
			event.gc.setForeground(table.getForeground());
		}

		var item = (TableItem) event.item;
		var text = item.getText(event.index);
		var image = item.getImage(event.index);
		// Text starts 5 pixels into the cell, or 25 pixels when an image is drawn first.
		var textLength = 5;
		// Centres the text vertically; for example, a 20-pixel row with 14-pixel-high text gives
		// an offset of 3.
		var yOffset = (event.height - event.gc.textExtent(text).y) / 2;
		if (image != null) {
			event.gc.drawImage(image, event.x, event.y + 1);
			textLength = 25;
		}
		var newText = text;
		// The usable width is the cell width minus the text inset and 2 more pixels.
		var width = item.getBounds(event.index).width - textLength - 2;
		if (event.gc.textExtent(text).x >= width) {
			// Drops one character at a time from the end and appends "..." until the result fits.
			// If nothing fits, the last try (the first character plus "...") is drawn, and text of
			// length 0 or 1 is never shortened.
			for (int x = text.length() - 1; x > 0; x--) {
				newText = text.substring(0, x) + "...";
				if (event.gc.textExtent(newText).x < width) {
					break;
				}
			}
		}
		// The final true draws the text transparently, so the cell background already painted
		// stays visible.
		event.gc.drawText(newText, event.x + textLength, event.y + yOffset, true);
	}

	/**
	 * True when target's class or a superclass has the given name; the feature panels are named
	 * so that this shared painter does not depend on them.
	 */
	private static boolean isA(Object target, String className) {
		// Walks from the runtime class up through its superclasses; a null target returns false.
		for (Class<?> type = target == null ? null : target.getClass(); type != null; type = type.getSuperclass()) {
			if (type.getName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
