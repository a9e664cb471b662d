/*
 * Starts a rename of the single selected function through promptRename. It tells the user to pick
 * exactly one name when none or several are selected.
 */
package t3.dataman.function.tab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

class RenameButtonListener extends SelectionAdapter {
   final FunctionManagerPanel panel;

   RenameButtonListener(FunctionManagerPanel panel) {
      this.panel = panel;
   }

   @Override
   public void widgetSelected(SelectionEvent event) {
      super.widgetSelected(event);
      // A disabled list holds only a placeholder, so there is neither a rename nor a prompt then.
      if (this.panel.functionList.isEnabled()) {
         if (this.panel.functionList.getSelectionCount() > 1) {
            DialogUtils.openInformation(this.panel.getShell(), "Rename function", "Please select only one function to rename.");
         } else if (this.panel.functionList.getSelectionCount() == 1) {
            this.panel.promptRename(this.panel.functionList.getSelection()[0]);
         } else {
            DialogUtils.openInformation(this.panel.getShell(), "Rename function", "Please select the function you would like to rename.");
         }
      }

   }
}
