/*
 * Selection handler with no logic of its own: each selection event is forwarded to the panel's
 * removeCustomField method.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldsActionListener extends SelectionAdapter {

    final FieldSelectionPanel panel;

    FieldsActionListener(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.removeCustomField();
    }

}
