/*
 * Selection handler that forwards every selection to the owning DataManagerWindow's export method,
 * ignoring event details.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportToolListener extends SelectionAdapter {

    final DataManagerWindow owner;

    ExportToolListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.export();
    }
}
