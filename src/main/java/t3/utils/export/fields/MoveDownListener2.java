/*
 * Relays a selection of the "Move down" menu item to the panel's clearFields, which moves each
 * selected entry down one row.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener2 extends SelectionAdapter {
    final ColumnMappingPanel owner;

    MoveDownListener2(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.clearFields();
    }
}
