/*
 * Rebuilds the join-condition table's context menu each time it is about to be shown, handing the
 * item creation to the relation editor.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class ContextMenuListener extends MenuAdapter {

    final Menu menu;

    final RelationEditor owner;

    ContextMenuListener(RelationEditor owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        owner.fillContextMenu(menu);
    }
}
