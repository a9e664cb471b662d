/*
 * Removes the functions selected in the panel's list and is shared by the toolbar minus item and
 * the context menu. One name goes to removeFunction, several go to removeFunctions, and none
 * brings up a prompt.
 */
package t3.dataman.function.tab;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

class RemoveButtonListener extends SelectionAdapter {
   final FunctionManagerPanel panel;

   RemoveButtonListener(FunctionManagerPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      super.widgetSelected(event);
      // Skipped while the list is disabled, since it then holds only a placeholder line.
      if (this.panel.functionList.isEnabled()) {
         List selection = Arrays.asList(this.panel.functionList.getSelection());
         if (selection.size() == 1) {
            this.panel.removeFunction((String)selection.get(0));
         } else if (selection.size() > 1) {
            this.panel.removeFunctions(selection);
         } else {
            DialogUtils.openInformation(this.panel.getShell(), "Remove function(s)", "Please select the function you would like to remove from the database.");
         }

         // Runs on every click while the list is enabled, including the prompt case, before any
         // asynchronous removal has finished.
         this.panel.fireStateChanged();
      }

   }
}
