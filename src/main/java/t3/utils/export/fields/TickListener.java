/*
 * Relays a selection of the "Tick selected fields" menu item to the panel's refresh method,
 * passing true.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TickListener extends SelectionAdapter {
    final ColumnMappingPanel owner;

    TickListener(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh(true);
    }
}
