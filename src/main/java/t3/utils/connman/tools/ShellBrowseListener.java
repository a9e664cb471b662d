/*
 * Opens a file chooser for the IntelliShell panel's mongorc.js file. When a file is picked, it
 * ticks the checkbox, writes the path into the field and enables the field. Failures of any kind
 * are shown in an error dialog over the given shell and logged.
 */
package t3.utils.connman.tools;

import com.google.common.base.Strings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.fieldchooser.DialogUtils;
import t3.utils.widgets.TabFolderUtils;

class ShellBrowseListener extends SelectionAdapter
{
   final Shell shell;
   final IntelliShellPanel owner;

   ShellBrowseListener(IntelliShellPanel owner, Shell shell)
   {
      this.owner = owner;
      this.shell = shell;
   }

   @Override
   public void widgetSelected(SelectionEvent selectionEvent)
   {
      try
      {
         FileDialog fileDialog = new FileDialog(shell, SWT.OPEN);
         fileDialog.setText("Select mongorc.js Path");
         // Filters and names pair up by index: the first filter, *.js, is the default, and *
         // allows any file.
         fileDialog.setFilterExtensions(new String[] { "*.js", "*" });
         fileDialog.setFilterNames(new String[] { "JavaScript File (*.js)", "All Files (*.*)" });

         // An empty field starts the dialog in the user's home directory; otherwise the current
         // path is passed to setFilterPath.
         if (Strings.isNullOrEmpty(owner.mongorcText.getText()))
         {
            TabFolderUtils.setFilterPath(fileDialog, System.getProperty("user.home"));
         }
         else
         {
            TabFolderUtils.setFilterPath(fileDialog, owner.mongorcText.getText());
         }

         String selectedFile = fileDialog.open();
         // Null means the dialog was cancelled, which leaves the panel as it was.
         if (selectedFile != null)
         {
            owner.useMongorcCheck.setSelection(true);
            owner.mongorcText.setText(selectedFile);
            owner.mongorcText.setSelection(selectedFile.length());
            owner.mongorcText.setEnabled(true);
            owner.useMongorcCheck.setSelection(true);

            owner.mongorcText.setFocus();
         }
      }
      catch (Throwable t)
      {
         DialogUtils.showError(shell, "Execution Error", "Could not execute" +
            " the operation. Please try again.", t);
         Logger.error(t, "Could not execute the operation. Please try again.");
      }
   }
}
