/*
 * Enables the owning panel's custom path field and browse bar when the radio for a custom
 * executable is selected.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomSelectListener extends SelectionAdapter
{
   final ExecutablePanel owner;
   CustomSelectListener(ExecutablePanel owner)
   {
      this.owner = owner;
   }

   @Override
   public void widgetSelected(SelectionEvent selectionEvent)
   {
      owner.setCustomPathEnabled(true);
   }
}
