/*
 * Selection handler that calls connect on the owning DataManagerWindow for each selection and
 * ignores the event's contents.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectEditListener
     extends SelectionAdapter {

      final DataManagerWindow owner;

      ConnectEditListener(DataManagerWindow owner) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
          owner.connect();
      }
}
