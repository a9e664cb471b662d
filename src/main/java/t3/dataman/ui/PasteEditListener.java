/*
 * Selection handler that calls paste on the owning DataManagerWindow for each selection, without
 * reading the event.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteEditListener extends SelectionAdapter {

    final DataManagerWindow owner;

    PasteEditListener(DataManagerWindow owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.paste();
    }
}
