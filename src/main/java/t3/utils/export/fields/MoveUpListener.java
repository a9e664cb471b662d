/*
 * Forwards each selection event to the owner's refreshFields, which FieldSelectionPanel overrides
 * to move the selected fields up one place.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {
  final FieldSelectionPanel2 owner;

  /**
   * Create object handling move up event.
   */
  MoveUpListener(FieldSelectionPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.refreshFields();
  }
}
