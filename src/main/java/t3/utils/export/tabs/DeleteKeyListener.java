/*
 * Key listener that removes the owning export tab's selected units when Delete is pressed and
 * ignores every other key.
 */
package t3.utils.export.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class DeleteKeyListener extends KeyAdapter {

    final ExportUnitsTab owner;

    DeleteKeyListener(ExportUnitsTab owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.DEL) {
            owner.removeSelectedUnits();
        }
    }
}
