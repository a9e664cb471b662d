/*
 * Selection handler that forwards every selection to the owning DataManagerWindow's connect
 * method, without reading the event.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectMenuListener
     extends SelectionAdapter {

     final DataManagerWindow owner;

     ConnectMenuListener(DataManagerWindow owner) {
        this.owner = owner;
     }

     @Override
     public void widgetSelected(SelectionEvent e) {
         owner.connect();
     }
}
