/*
 * Selection listener that sets the tab's edit and remove items. When a unit tab is showing, edit
 * is off and remove is on; when the overview is showing, both follow the tree selection.
 */
package t3.utils.export.tabs;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateButtonStateListener extends SelectionAdapter {

    private final ExportUnitsTab owner;

    UpdateButtonStateListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!owner.isOverviewSelected()) {

            owner.editUnitItem.setEnabled(false);

            owner.removeUnitItem.setEnabled(true);
        } else {

            IStructuredSelection sel = owner.unitTree.getStructuredSelection();

            // Edit also requires every selected unit to pass allValid, matching the rule in the
            // context menu.
            owner.editUnitItem.setEnabled(!sel.isEmpty() && owner.allValid(sel));

            owner.removeUnitItem.setEnabled(!sel.isEmpty());
        }
    }
}
