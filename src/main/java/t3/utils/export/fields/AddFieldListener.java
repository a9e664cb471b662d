/*
 * Relays a selection of the "Add custom field" context-menu item to the panel's addCustomField,
 * which inserts a new custom row and opens its name for editing.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldListener extends SelectionAdapter {
    final ColumnMappingPanel owner;

    AddFieldListener(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.addCustomField();
    }
}
