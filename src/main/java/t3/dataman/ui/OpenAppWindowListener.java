/*
 * Selection handler that asks the owning DataManagerWindow's appWindow to open its window,
 * ignoring the event details.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenAppWindowListener
      extends SelectionAdapter {

      final DataManagerWindow owner;

      OpenAppWindowListener(DataManagerWindow owner) {
          this.owner = owner;
      }

      @Override
      public void widgetSelected(SelectionEvent e) {
          owner.appWindow.openWindow();
      }
}
