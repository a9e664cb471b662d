/*
 * Down-arrow button handler that moves the first selected chosen field one place lower through the
 * dialog's moveDown.
 */
package t3.utils.gui.fieldchooser;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {

  final FieldChooserDialog dialog;

  MoveDownListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  public void widgetSelected(SelectionEvent e) {
    dialog.moveDown();
  }
}
