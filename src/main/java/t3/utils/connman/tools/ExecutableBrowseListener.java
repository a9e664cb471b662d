/*
 * Opens a file chooser for one tool panel's custom executable. When a file is picked, it switches
 * the panel to the custom path choice and writes the path into the panel's field. Errors of any
 * kind are shown in a dialog and logged rather than leaving the listener.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.TabContainer;

class ExecutableBrowseListener extends SelectionAdapter
{
   final TabContainer parent;
   final ExecutablePanel owner;

   ExecutableBrowseListener(ExecutablePanel owner, TabContainer parent)
   {
      this.owner = owner;
      this.parent = parent;
   }

   @Override
   public void widgetSelected(SelectionEvent selectionEvent)
   {
      try
      {
         FileDialog fileDialog = new FileDialog(parent.getTabFolder().getShell(), SWT.OPEN);
         fileDialog.setText("Select Executable Path");
         String selectedFile = fileDialog.open();
         // A null result means the dialog was cancelled, and the panel is then left unchanged.
         if (selectedFile != null)
         {
            owner.pathButton.setSelection(false);
            owner.customButton.setSelection(true);
            owner.customPathText.setText(selectedFile);
            // Places the caret after the last character, so a 14-character path puts it at offset
            // 14.
            owner.customPathText.setSelection(selectedFile.length());
            owner.customPathText.setFocus();
         }
      }
      catch (Throwable t)
      {
         DialogUtils.showError(parent.getTabFolder().getShell(), "Execution Error",
            "Could not execute the operation. Please try again.", t);
         Logger.error(t, "Could not execute the operation. Please try again.");
      }
   }
}
