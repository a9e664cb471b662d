/*
 * Builds the bookmark table's context menu again each time it opens, based on the rows selected at
 * that moment.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.gui.ActionMenuItem;

class TableMenuListener extends MenuAdapter {

    final BookmarkManagerDialog dialog;

    final Menu menu;

    TableMenuListener(BookmarkManagerDialog dialog, Menu menu) {
        this.dialog = dialog;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Remove all old menu items
        for (MenuItem mi : menu.getItems()){
            mi.dispose();
        }
        TableItem ss[] = dialog.table.getSelection();
        // With no selection the menu is left empty, because all of its items were just disposed.
        if (ss == null || ss.length == 0) return;

        ActionMenuItem mi = new ActionMenuItem(menu, SWT.NONE);
        mi.setText("&Use Bookmark");
        mi.setAccelerator(13);
        // Use Bookmark is enabled only for a single selected row, and it is made the menu's
        // default item.
        mi.setEnabled(ss.length == 1);
        mi.addSelectionListener(new UseBookmarkListener(this));
        menu.setDefaultItem(mi);

        mi = new ActionMenuItem(menu, SWT.NONE);
        mi.setText("&Remove");
        mi.setAccelerator(127); // Ascii for DEL
        mi.addSelectionListener(new RemoveBookmarkListener(this));

        // Clear Bookmarks sits below a separator and empties the whole store, not just the
        // selected rows.
        new MenuItem(menu, SWT.SEPARATOR);
        mi = new ActionMenuItem(menu, SWT.NONE);
        mi.setText("Clear &Bookmarks");
        mi.addSelectionListener(new ClearBookmarksListener(this));
    }

}
