/*
 * Relays a selection of the "Remove custom field" menu item to removeCustomField, which deletes
 * only the selected custom entries.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldListener extends SelectionAdapter {
    final ColumnMappingPanel owner;

    RemoveFieldListener(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.removeCustomField();
    }
}
