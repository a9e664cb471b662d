/*
 * Remove button handler that drops every selected row from the chosen-field list through the
 * dialog's removeSelectedFields.
 */
package t3.utils.gui.fieldchooser;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveFieldListener extends SelectionAdapter {

  final FieldChooserDialog dialog;

  RemoveFieldListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  public void widgetSelected(SelectionEvent e) {
    dialog.removeSelectedFields();
  }
}
