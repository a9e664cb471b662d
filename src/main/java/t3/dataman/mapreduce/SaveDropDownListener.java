/*
 * Handles clicks on the save tool item. On the drop-down arrow it pops up the save menu just below
 * the item, and on the item itself it runs the plain save, which falls back to Save As when the
 * editor has no file.
 */
package t3.dataman.mapreduce;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The save item: its arrow opens the save menu under it, a click on the item saves the job.
 */
class SaveDropDownListener extends SelectionAdapter {
    final MapReduceTab tab;
    final ToolItem item;
    final ToolBar toolBar;
    final Menu menu;

    SaveDropDownListener(MapReduceTab tab, ToolItem item, ToolBar toolBar, Menu menu) {
        this.tab = tab;
        this.item = item;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // For a drop-down tool item, SWT sets detail to ARROW when the arrow part was clicked.
        if (e.detail == SWT.ARROW) {
            Rectangle bounds = item.getBounds();
            // Item bounds are relative to the toolbar, and the menu needs display coordinates.
            // Bounds x=40, y=2, height=22 give toolbar point (40, 24), which is then converted to
            // a screen position.
            Point point = toolBar.toDisplay(new Point(bounds.x, bounds.y + bounds.height));
            menu.setLocation(point.x, point.y);
            menu.setVisible(true);
        }
        else {
            SaveFileListener.save(tab);
        }
    }
}
