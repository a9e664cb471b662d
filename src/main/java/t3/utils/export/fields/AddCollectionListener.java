/*
 * Forwards a toolbar button press to CollectionTreeToolbar.addCollection, which prompts for a name
 * and adds a collection under the selected node.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddCollectionListener extends SelectionAdapter {
  final CollectionTreeToolbar owner;

  AddCollectionListener(CollectionTreeToolbar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.addCollection();
  }
}
