/*
 * Selection handler that calls the owning DataManagerWindow's disconnect method on each selection,
 * ignoring the event object.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectMenuListener extends SelectionAdapter {

    final DataManagerWindow owner;

    DisconnectMenuListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.disconnect();
    }
}
