/*
 * Shows an information popup when the info button beside a disabled bundled-tool radio is pressed,
 * telling the user that this choice needs bundled tools. The popup opens over the owning panel's
 * shell and is anchored to the toolbar passed in.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.DialogFactory;

class BundledInfoListener extends SelectionAdapter
{
   final ToolBar bar;
   final ExecutablePanel owner;
   BundledInfoListener(ExecutablePanel owner, ToolBar bar)
   {
      this.owner = owner;
      this.bar = bar;
   }

   @Override
   public void widgetSelected(SelectionEvent selectionEvent)
   {
      Shell shell = DialogFactory.createInfoShell(owner.container.getShell(),
         "This option is only available in versions of Quarry IDE with " +
            "bundled mongo tools.", 200, 200, bar);
      shell.setVisible(true);
      shell.setFocus();
   }
}
