/*
 * Selection handler that calls the panel's clearFields on each selection, the same call
 * FieldKeyListener2 binds to MOD1 plus down arrow.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener3 extends SelectionAdapter {

    final FieldSelectionPanel panel;

    MoveDownListener3(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.clearFields();
    }

}
