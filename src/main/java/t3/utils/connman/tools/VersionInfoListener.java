/*
 * Shows an information popup for the version combo, anchored to the info toolbar. The text depends
 * on whether a bundled 'mongo' existed when the panel was built. If it did, the popup explains
 * that the setting picks the MongoDB tools version; otherwise it says the option needs bundled
 * tools.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.DialogFactory;

class VersionInfoListener extends SelectionAdapter
{
   /**
    * Captured once at construction, so later changes in availability do not change the message.
    */
   final boolean usingBundled;
   final ToolBar bar;
   final MongoToolsPanel owner;

   VersionInfoListener(MongoToolsPanel owner, boolean bundledExists, ToolBar bar)
   {
      this.owner = owner;
      this.usingBundled = bundledExists;
      this.bar = bar;
   }

   @Override
   public void widgetSelected(SelectionEvent selectionEvent)
   {
      String message;
      if (usingBundled){
         message = "This setting defines what version of the MongoDB tools\n" +
            "(mongo, mongorestore and mongodump) will be used by Quarry IDE.";
      } else {
         message = "This option is only available in versions of Quarry IDE with " +
            "bundled mongo tools.";
      }

      Shell shell = DialogFactory.createInfoShell(owner.getShell(), message, 200, 200, bar);
      shell.setVisible(true);
      shell.setFocus();
   }
}
