/*
 * Drives the toolbar's connect drop-down. A click on the arrow part rebuilds a popup menu from the
 * connection controller's recent connections and shows it under the connect item. Each non-null
 * connection gets one item, wired to a RecentConnectionItemListener. A click on the button part
 * opens the connect dialog instead. Only the most recently built menu is kept in recentMenu, and
 * it is disposed before the next one is created.
 */
package t3.dataman.ui;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.connman.Connection2;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.ImageLoader;

class RecentConnectionsDropDownListener extends SelectionAdapter {
    final ToolBar toolBar;
    final AppContext appContext;
    private Menu recentMenu;

    RecentConnectionsDropDownListener(AppContext appContext, ToolBar toolBar) {
        this.appContext = appContext;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.detail == SWT.ARROW) {
            // Disposes the previous popup before a new one replaces it in recentMenu, so repeated
            // arrow clicks do not pile up menus.
            if (recentMenu != null && !recentMenu.isDisposed()) {
                recentMenu.dispose();
            }
            Menu menu = new Menu(appContext.mainShell, SWT.POP_UP);
            recentMenu = menu;
            // Null entries from the controller are dropped, so a list holding only nulls counts as
            // empty below.
            List<Connection2> conns =
                    appContext.connectionController.getRecentConnections().stream()
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());
            // With nothing left after filtering, a single disabled item stands in, so the popup is
            // never blank.
            if (conns.isEmpty()) {
                MenuItem noRecent = new ActionMenuItem(menu, SWT.PUSH);
                noRecent.setText("No recent connections");
                noRecent.setEnabled(false);
            } else {
                for (Connection2 conn : conns) {
                    MenuItem conne = new ActionMenuItem(menu, SWT.PUSH);
                    conne.setText(conn.getDisplayName(true));

                    // Each item's type icon is scaled to 16 by 16 from the connection's
                    // appearance.
                    Image typeIcon = ImageLoader.scaled(conn.getAppearance().getTypeImage(), 16, 16);
                    conne.setImage(typeIcon);
                    // The item listener gets this drop-down so it can reach appContext when
                    // selected.
                    conne.addSelectionListener(new RecentConnectionItemListener(this, conn));
                }
            }

            // Show the menu right below the drop-down item
            Rectangle bounds = appContext.connectItem.getBounds();
            // Bottom-left corner of the connect item, still relative to the toolbar: bounds x=40,
            // y=2, height=24 give (40, 26), which toDisplay then turns into screen coordinates for
            // the popup.
            Point p2 = new Point(bounds.x, bounds.y + bounds.height);
            Point p3 = toolBar.toDisplay(p2);
            menu.setLocation(p3.x, p3.y);
            menu.setVisible(true);
        } else {
            // Any detail other than SWT.ARROW, such as a click on the button face, opens the
            // connect dialog.
            appContext.connectionController.openConnectDialog();
        }
    }
}
