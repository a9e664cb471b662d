package t3.dataman.toolbar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

//Listener for main toolbar item - runs the tab's tool item action
class ToolItemActionListener extends SelectionAdapter {

 final GridFsTab owner;

 ToolItemActionListener(GridFsTab owner) {

     this.owner = owner;
 }

  @Override
  public void widgetSelected(SelectionEvent event) {

      // Passes the click to the owning tab's tool item action.
      owner.performToolItemAction();
  }
}
