/*
 * Forwards a toolbar button press to CollectionTreeToolbar.renameCollection, which renames the
 * selected collection through a name dialog.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RenameCollectionListener extends SelectionAdapter {
  final CollectionTreeToolbar owner;

  RenameCollectionListener(CollectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.renameCollection();
  }
}
