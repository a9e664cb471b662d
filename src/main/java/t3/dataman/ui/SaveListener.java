/*
 * Selection handler that forwards every selection to the owning DataManagerWindow's save method,
 * without reading the event.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveListener
     extends SelectionAdapter {

     final DataManagerWindow owner;

     SaveListener(DataManagerWindow owner) {
         this.owner = owner;
     }

     @Override
     public void widgetSelected(SelectionEvent e) {
          owner.save();
     }
}
