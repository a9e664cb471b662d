/*
 * A selection listener on a drop-down tool item; it tells the arrow from the button by the event's
 * detail, then either shows the run menu or starts a search.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The run item: its arrow drops the menu of find, findOne and count; the button runs the find.
 */
class RunDropDownListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;
    final ToolBar toolBar;
    final Menu menu;

    RunDropDownListener(CollectionViewQueryPanel owner, ToolBar toolBar, Menu menu) {
        this.owner = owner;
        this.toolBar = toolBar;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            Rectangle rect = ((ToolItem) event.widget).getBounds();
            // The menu opens at the item's bottom-left corner, turned from tool bar to display
            // coordinates, so it drops just below the item.
            menu.setLocation(toolBar.toDisplay(rect.x, rect.y + rect.height));
            menu.setVisible(true);
        } else {
            owner.searchFrom(owner.searchField, 0);
        }
    }
}
