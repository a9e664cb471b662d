/*
 * Brings the application window forward whenever the panel, its toolbar, function list or tab
 * folder gains focus.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class PanelFocusListener extends FocusAdapter {
   final FunctionManagerPanel panel;

   PanelFocusListener(FunctionManagerPanel panel) {
      this.panel = panel;
   }

   @Override
   public void focusGained(FocusEvent event) {
      this.panel.activateAppWindow();
   }
}
