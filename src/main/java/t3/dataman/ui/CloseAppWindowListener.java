/*
 * Selection handler that asks the owning DataManagerWindow's appWindow to close its window,
 * ignoring the event details and keeping no state of its own.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseAppWindowListener
      extends SelectionAdapter {

      final DataManagerWindow owner;

      CloseAppWindowListener(DataManagerWindow owner) {
         this.owner = owner;
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
          owner.appWindow.closeWindow();
      }
}
