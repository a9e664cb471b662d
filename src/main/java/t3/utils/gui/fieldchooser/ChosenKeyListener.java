package t3.utils.gui.fieldchooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Delete or Backspace in the chosen list removes the selected fields.
 */
class ChosenKeyListener extends KeyAdapter {

  final FieldChooserDialog dialog;

  ChosenKeyListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
      dialog.removeSelectedFields();
      e.doit = false;
    }
  }
}
