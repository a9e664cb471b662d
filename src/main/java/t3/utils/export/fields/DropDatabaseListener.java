/*
 * Forwards a toolbar button press to CollectionTreeToolbar.dropDatabase, which removes the
 * selected tracked database from its connection.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropDatabaseListener extends SelectionAdapter {
  final CollectionTreeToolbar owner;

  DropDatabaseListener(CollectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.dropDatabase();
  }
}
