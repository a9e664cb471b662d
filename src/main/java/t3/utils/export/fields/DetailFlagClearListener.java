/*
 * SWT listener that clears bit 0x20 of each event's detail field and leaves every other bit as it
 * was.
 */
package t3.utils.export.fields;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DetailFlagClearListener implements Listener {

    final FieldSelectionPanel panel;

    DetailFlagClearListener(FieldSelectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handleEvent(Event event) {
        event.detail &= ~0x20;
    }

}
