package t3.utils.gui.fieldchooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the discovered tree adds the selected fields to the chosen list.
 */
class DiscoveredKeyListener extends KeyAdapter {

  final FieldChooserDialog dialog;

  DiscoveredKeyListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
      dialog.addSelectedFields();
      e.doit = false;
    }
  }
}
