/*
 * Opens the first selected name when the panel's list is double-clicked, unless the list is
 * disabled and holds only a placeholder. openFunction reuses an existing editor tab for that name.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ListDoubleClickListener extends MouseAdapter {
   final FunctionManagerPanel panel;

   ListDoubleClickListener(FunctionManagerPanel panel) {
      this.panel = panel;
   }

   @Override
   public void mouseDoubleClick(MouseEvent event) {
      super.mouseDoubleClick(event);
      if (this.panel.functionList.isEnabled() && this.panel.functionList.getSelectionCount() > 0) {
         String name = this.panel.functionList.getSelection()[0];
         this.panel.openFunction(name);
      }

   }
}
