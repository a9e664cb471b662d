/*
 * Forwards the "Add custom field" button press to the panel's abstract addCustomField, which each
 * subclass implements.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddCustomFieldListener extends SelectionAdapter {
  final FieldSelectionPanel2 owner;

  AddCustomFieldListener(FieldSelectionPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.addCustomField();
  }
}
