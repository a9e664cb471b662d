/*
 * Opens editors for the names selected in the panel's function list when the context-menu edit
 * item is chosen. Several names go to openFunctions, one name goes to openFunction, and none
 * brings up a prompt.
 */
package t3.dataman.function.tab;

import java.util.Arrays;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

class EditButtonListener extends SelectionAdapter {
   final FunctionManagerPanel panel;

   EditButtonListener(FunctionManagerPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      super.widgetSelected(event);
      // A disabled list holds only a placeholder line such as "Loading...", so nothing happens
      // then and the placeholder is never opened as a function.
      if (this.panel.functionList.isEnabled()) {
         if (this.panel.functionList.getSelectionCount() > 1) {
            this.panel.openFunctions(Arrays.asList(this.panel.functionList.getSelection()));
         } else if (this.panel.functionList.getSelectionCount() == 1) {
            this.panel.openFunction(this.panel.functionList.getSelection()[0]);
         } else {
            DialogUtils.openInformation(this.panel.getShell(), "Edit function(s)", "Please select the function you would like to edit.");
         }
      }

   }
}
