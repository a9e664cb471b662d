/*
 * Lets Enter, from either the main or the keypad key, add the typed field name just like the Add
 * button, then clears the text field.
 */
package t3.utils.gui.fieldchooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ManualFieldKeyListener extends KeyAdapter {

  final FieldChooserDialog dialog;

  ManualFieldKeyListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  public void keyPressed(KeyEvent e) {
    if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
      dialog.addManualField();
      dialog.manualFieldText.setText("");
    }
  }
}
