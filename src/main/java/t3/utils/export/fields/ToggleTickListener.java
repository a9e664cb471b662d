/*
 * Selection handler that passes the negation of allSelectedChecked to the panel's refresh,
 * matching the Tick or Untick label set by FieldsMenuListener.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleTickListener extends SelectionAdapter {

    final FieldSelectionPanel panel;

    ToggleTickListener(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.refresh(!panel.allSelectedChecked());
    }

}
