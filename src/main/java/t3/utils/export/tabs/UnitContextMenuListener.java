/*
 * Menu listener that rebuilds the unit tree's context menu each time it opens, with edit and
 * remove items enabled according to the owner's current selection.
 */
package t3.utils.export.tabs;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ImageLoader;

class UnitContextMenuListener extends MenuAdapter {

    final Menu menu;

    final ExportUnitsTab owner;

    UnitContextMenuListener(ExportUnitsTab owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {

        // The menu is refilled on every show, so the old items are disposed first. Without this
        // step, items would pile up.
        for (MenuItem mi : menu.getItems())
            mi.dispose();

        IStructuredSelection sel = owner.unitTree.getStructuredSelection();

        boolean enabled = !sel.isEmpty();

        MenuItem editItem = new MenuItem(menu, SWT.PUSH);

        editItem.setText("Edit selected units");

        editItem.addSelectionListener(new EditSelectedUnitsListener(this));

        editItem.setAccelerator(SWT.CR);

        editItem.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/pencil.png"));

        // Edit needs a non-empty selection in which every unit passes owner.allValid, while remove
        // needs only a non-empty selection.
        editItem.setEnabled(enabled && owner.allValid(owner.unitTree.getStructuredSelection()));

        MenuItem removeItem = new MenuItem(menu, SWT.PUSH);

        removeItem.setText("Remove selected units");

        removeItem.addSelectionListener(new RemoveSelectedUnitsListener(this));

        removeItem.setAccelerator(SWT.DEL);

        removeItem.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/minus.png"));

        removeItem.setEnabled(enabled);
    }
}
