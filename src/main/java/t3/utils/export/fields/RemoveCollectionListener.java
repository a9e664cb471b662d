/*
 * Forwards a toolbar button press to CollectionTreeToolbar.removeCollection, which only acts on a
 * selected collection node.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveCollectionListener extends SelectionAdapter {
  final CollectionTreeToolbar owner;

  RemoveCollectionListener(CollectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.removeCollection();
  }
}
