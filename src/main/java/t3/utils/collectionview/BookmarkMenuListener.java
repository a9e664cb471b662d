/*
 * Handles the bookmark toolbar item: a click on its arrow drops the bookmark menu below the item,
 * and a click on the button bookmarks the panel's current query. A new bookmark is named through
 * an input dialog and added to the shared bookmark store only when the store does not already hold
 * it, and the query is applied either way.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.TabLevel;

class BookmarkMenuListener extends SelectionAdapter {

    final CollectionViewQueryPanel panel;

    final Menu menu;

    BookmarkMenuListener(CollectionViewQueryPanel panel, Menu bookmarkMenu) {
        this.panel = panel;
        menu = bookmarkMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.tabLevel = TabLevel.TOP_LEVEL_TAB;
        if (e.detail == SWT.ARROW) {
            Rectangle rect = panel.bookmarkItem.getBounds();
            // Bottom-left corner of the item, relative to the toolbar; toDisplay then converts it
            // to the screen coordinates that the menu location uses.
            Point pt = new Point(rect.x, rect.y + rect.height);
            pt = panel.queryToolBar.toDisplay(pt);
            menu.setLocation(pt.x, pt.y);
            menu.setVisible(true);
        } else {
            Bookmark bookmark = panel.buildQueryState();
            if (!CollectionViewQueryPanel.bookmarks.containsBookmark(bookmark)) {
                InputDialog inputDlg = new InputDialog(panel.getShell(),
                                                       "Bookmark Query",
                                                       "Enter a name for this bookmark:",
                                                       "",
                                                       null);
                if (inputDlg.open() == Window.OK) {
                    // A null dialog value becomes an empty name and surrounding spaces are
                    // dropped, so "  q1 " is stored as "q1".
                    bookmark.setName(Strings.nullToEmpty(inputDlg.getValue()).trim());
                    CollectionViewQueryPanel.bookmarks.addBookmark(bookmark);
                }
            }
            // Reached when the bookmark already existed, when the name dialog was cancelled, and
            // after a new one is added.
            panel.applyQuery(bookmark);
        }
    }
}
