/*
 * Selection handler that forwards each selection event to the panel's addCustomField method and
 * does nothing else.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FieldsSelectionListener extends SelectionAdapter {
    final FieldSelectionPanel panel;

    FieldsSelectionListener(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.addCustomField();
    }

}
