/*
 * A menu listener that rebuilds the bookmark menu from the panel class's static bookmark list at
 * each showing, giving every bookmark item a listener bound to that bookmark.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills the bookmark menu of a panel each time it opens: one item per bookmark, newest first,
 * then the bookmark manager.
 */
class PanelOwner extends MenuAdapter {
    final CollectionViewQueryPanel panel;
    final Menu menu;

    PanelOwner(CollectionViewQueryPanel panel, Menu menu) {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Old items are disposed first, so repeated showings do not pile up duplicates.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        for (Object o : CollectionViewQueryPanel.bookmarks.getBookmarks()) {
            Bookmark bookmark = (Bookmark) o;
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            String name = bookmark.getName();
            // A bookmark whose name is null or empty is listed by its query text.
            item.setText(name == null || name.isEmpty() ? bookmark.getQuery() : name);
            item.addSelectionListener(new BookmarkSelectListener(this, bookmark));
        }
        // The separator is added only when some bookmark item exists, so an empty list shows the
        // manager item alone.
        if (menu.getItemCount() > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        MenuItem manager = new MenuItem(menu, SWT.PUSH);
        manager.setText("Bookmark Manager...");
        manager.addSelectionListener(new BookmarkChooserListener(this));
    }
}
