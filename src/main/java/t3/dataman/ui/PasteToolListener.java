/*
 * Selection handler that forwards every selection to the owning DataManagerWindow's paste method,
 * ignoring event details.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteToolListener extends SelectionAdapter {

    final DataManagerWindow owner;

    PasteToolListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.paste();
    }
}
