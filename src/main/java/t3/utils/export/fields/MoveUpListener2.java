/*
 * Relays a selection of the "Move up" menu item to the panel's refreshFields, which moves each
 * selected entry up one row.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener2 extends SelectionAdapter {
    final ColumnMappingPanel owner;

    MoveUpListener2(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.refreshFields();
    }
}
