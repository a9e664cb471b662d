package t3.utils.gui.fieldchooser;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles the up button and moves the selected chosen field one place up.
 */
class MoveUpListener extends SelectionAdapter {

  final FieldChooserDialog dialog;

  MoveUpListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  public void widgetSelected(SelectionEvent e) {
    dialog.moveUp();
  }
}
