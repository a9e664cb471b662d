/*
 * Selection handler that calls the owning DataManagerWindow's paste method on each selection,
 * ignoring the event object.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteMenuListener extends SelectionAdapter {

    final DataManagerWindow owner;

    PasteMenuListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.paste();
    }
}
