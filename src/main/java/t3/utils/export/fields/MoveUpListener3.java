/*
 * Selection handler that calls the panel's refreshFields on each selection, the same call
 * FieldKeyListener2 binds to MOD1 plus up arrow.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener3 extends SelectionAdapter {

    final FieldSelectionPanel panel;

    MoveUpListener3(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refreshFields();
    }

}
