/*
 * Selection handler that forwards every selection to the owning DataManagerWindow's connect
 * method, ignoring the event itself.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectContextListener
      extends SelectionAdapter {

    final DataManagerWindow owner;

    ConnectContextListener(DataManagerWindow owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.connect();
    }

}
