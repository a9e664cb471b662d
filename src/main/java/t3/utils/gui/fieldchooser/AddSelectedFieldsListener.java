package t3.utils.gui.fieldchooser;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the " > " button: the fields selected in the discovered tree are added to the chosen
 * list.
 */
class AddSelectedFieldsListener extends SelectionAdapter {

  final FieldChooserDialog dialog;

  AddSelectedFieldsListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  public void widgetSelected(SelectionEvent e) {
    dialog.addSelectedFields();
  }
}
