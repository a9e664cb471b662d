/*
 * Mirrors the mongorc checkbox onto the IntelliShell panel: each toggle enables or disables the
 * path field and the browse bar to match the new state.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellToggleListener extends SelectionAdapter
{
   final IntelliShellPanel owner;

   ShellToggleListener(IntelliShellPanel owner)
   {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent selectionEvent)
   {
      boolean selected = owner.useMongorcCheck.getSelection();
      owner.mongorcText.setEnabled(selected);
      owner.mongorcBrowseBar.setEnabled(selected);
   }
}
