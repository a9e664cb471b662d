/*
 * Maps key presses on the mapping table to panel actions; each modifier shortcut matches only when
 * the primary modifier is the sole modifier held, so adding Shift or Alt makes it do nothing.
 */
package t3.utils.export.fields;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FieldKeyListener extends KeyAdapter {
    final ColumnMappingPanel owner;

    FieldKeyListener(ColumnMappingPanel exportDialog1) {
        owner = exportDialog1;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.keyCode == SWT.ARROW_UP && event.stateMask == SWT.MOD1) {
            owner.refreshFields();
            // Stops the table from also moving its selection with the arrow key after the rows
            // have been moved.
            event.doit = false;
        } else if (event.keyCode == SWT.ARROW_DOWN && event.stateMask == SWT.MOD1) {
            owner.clearFields();
            event.doit = false;
        } else if (event.keyCode == 'f' && event.stateMask == SWT.MOD1) {
            owner.addCustomField();
        } else if (event.keyCode == 't' && event.stateMask == SWT.MOD1) {
            owner.refresh(true);
        } else if (event.keyCode == 'u' && event.stateMask == SWT.MOD1) {
            owner.refresh(false);
        } else if (event.keyCode == 'a' && event.stateMask == SWT.MOD1) {
            // Selects every entry in entries; a custom row still waiting for its first name is not
            // in that list and stays unselected.
            owner.viewer.setSelection(new StructuredSelection(owner.entries));
        } else if (event.keyCode == SWT.DEL) {
            owner.removeCustomField();
        }
    }
}
