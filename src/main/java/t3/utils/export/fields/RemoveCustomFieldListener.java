/*
 * Forwards the "Remove custom field" button press to the panel's abstract removeCustomField, which
 * each subclass implements.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveCustomFieldListener extends SelectionAdapter {
  final FieldSelectionPanel2 owner;

  RemoveCustomFieldListener(FieldSelectionPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.removeCustomField();
  }
}
