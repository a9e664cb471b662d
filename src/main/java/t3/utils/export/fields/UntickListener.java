/*
 * Relays a selection of the "Untick selected fields" menu item to the panel's refresh method,
 * passing false.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UntickListener extends SelectionAdapter {
    final ColumnMappingPanel owner;

    UntickListener(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh(false);
    }
}
