/*
 * Selection handler that calls the owning DataManagerWindow's reload method on each selection,
 * ignoring the event.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadListener
   extends SelectionAdapter {

   final DataManagerWindow owner;

   ReloadListener(DataManagerWindow owner) {
       this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent e) {
       owner.reload();
   }
}
