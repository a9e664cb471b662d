/*
 * Context-menu item listener that opens the selected units, reaching the export tab through the
 * owner field of the enclosing menu listener.
 */
package t3.utils.export.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectedUnitsListener extends SelectionAdapter {

    final UnitContextMenuListener parentMenu;

    EditSelectedUnitsListener(UnitContextMenuListener parentMenu) {
        this.parentMenu = parentMenu;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parentMenu.owner.openSelected();
    }
}
