/*
 * Selection listener that asks the owning export tab to open its selected units each time its
 * widget is selected.
 */
package t3.utils.export.tabs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditUnitListener extends SelectionAdapter {

    private final ExportUnitsTab owner;

    EditUnitListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.openSelected();
    }
}
