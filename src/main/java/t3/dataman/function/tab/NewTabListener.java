/*
 * Adds a blank editor tab with no name or body when the toolbar plus item is pressed. The tab gets
 * the panel's dispose listener, so closing it reports a state change; it is then selected and the
 * panel reports its own change.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTabListener extends SelectionAdapter {
   final FunctionManagerPanel panel;

   NewTabListener(FunctionManagerPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      super.widgetSelected(event);
      FunctionTab functionTab = FunctionTab.create(this.panel, this.panel.tabFolder, (String)null, (String)null);
      functionTab.tabItem.addDisposeListener(this.panel.disposeListener);
      this.panel.tabFolder.setSelection(functionTab.tabItem);
      this.panel.fireStateChanged();
   }
}
