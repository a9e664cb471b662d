/*
 * Selection handler that forwards every selection to the owning DataManagerWindow's disconnect
 * method, ignoring the event itself.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisconnectContextListener extends SelectionAdapter {


    final DataManagerWindow owner;

    DisconnectContextListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        owner.disconnect();
    }

}
