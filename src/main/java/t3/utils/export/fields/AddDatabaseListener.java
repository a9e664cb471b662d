/*
 * Forwards a toolbar button press to CollectionTreeToolbar.addDatabase, which only acts when a
 * connection node is selected in the tree.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddDatabaseListener extends SelectionAdapter {
  final CollectionTreeToolbar owner;

  AddDatabaseListener(CollectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.addDatabase();
  }
}
