/*
 * Reports a panel state change whenever the tab folder selection changes; saveTabs records which
 * tab is selected.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabChangeListener extends SelectionAdapter {
   final FunctionManagerPanel panel;

   TabChangeListener(FunctionManagerPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      this.panel.fireStateChanged();
   }
}
