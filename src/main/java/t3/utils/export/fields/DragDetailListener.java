/*
 * Listens for SWT.EraseItem events on the mapping table and clears the HOT bit from event.detail,
 * so a row under the mouse is erased without hot-state styling.
 */
package t3.utils.export.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DragDetailListener implements Listener {
    final ColumnMappingPanel owner;

    DragDetailListener(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void handleEvent(Event event) {
        int detail = event.detail;
        detail &= ~SWT.HOT;
        event.detail = detail;
    }
}
