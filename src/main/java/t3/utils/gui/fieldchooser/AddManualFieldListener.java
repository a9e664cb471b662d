/*
 * Add button handler: asks the dialog to add the typed field name, then empties the text field,
 * even when the typed name was blank.
 */
package t3.utils.gui.fieldchooser;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddManualFieldListener extends SelectionAdapter {

  final FieldChooserDialog dialog;

  AddManualFieldListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  public void widgetSelected(SelectionEvent e) {
    dialog.addManualField();
    dialog.manualFieldText.setText("");
  }
}
