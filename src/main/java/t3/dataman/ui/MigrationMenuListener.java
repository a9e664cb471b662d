/*
 * Builds a new pop-up menu with two migration items each time the listener is selected and shows
 * it directly beneath the owner's migration tool item. If the previous menu is still alive, it is
 * disposed first, so repeated clicks do not accumulate menus. Each item's listener receives this
 * object.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.ActionMenuItem;

class MigrationMenuListener extends SelectionAdapter {

    final ToolBar toolBar;

    final AppContext owner;

    private Menu menu;

    MigrationMenuListener(AppContext owner,ToolBar toolBar) {
        this.owner = owner;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        if (menu != null && !menu.isDisposed()) {
            menu.dispose();
        }
        menu = new Menu(owner.shell, SWT.POP_UP);

        MenuItem sqlToMongoMenuItem = new ActionMenuItem(menu,SWT.PUSH);
        sqlToMongoMenuItem.setText("SQL \u2192 MongoDB Migration");
        sqlToMongoMenuItem.addSelectionListener( new SqlToMongoMigrationListener( this));


        MenuItem mongoToSqlMenuItem = new ActionMenuItem(menu,SWT.PUSH);
        mongoToSqlMenuItem.setText("MongoDB \u2192 SQL Migration");
        mongoToSqlMenuItem.addSelectionListener( new MongoToSqlMigrationListener( this));

        // Show the menu just below the migration tool item
        Rectangle bounds = owner.migrationToolItem.getBounds();
        // Bottom-left corner of the tool item in toolbar coordinates; e.g. bounds (40, 2, 24, 22)
        // give the point (40, 24).
        Point point = new Point( bounds.x,bounds.y + bounds.height);
        // setLocation expects display coordinates, so the toolbar-relative point is converted
        // first.
        point = toolBar.toDisplay(point);

        menu.setLocation( point.x,point.y);
        menu.setVisible(true);

    }

}
