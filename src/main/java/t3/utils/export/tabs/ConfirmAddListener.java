/*
 * Selection listener that removes units from the owning export tab: all selected units when the
 * overview is showing, otherwise just the unit that is currently open.
 */
package t3.utils.export.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmAddListener extends SelectionAdapter {

    private final ExportUnitsTab owner;

    ConfirmAddListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.isOverviewSelected())
            owner.removeSelectedUnits();
        else
            owner.removeCurrentUnit();
    }
}
