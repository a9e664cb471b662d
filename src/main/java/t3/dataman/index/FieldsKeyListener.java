package t3.dataman.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

// Key listener of the fields table - Delete removes the selected field
class FieldsKeyListener extends KeyAdapter {

    final IndexEditor owner;

    FieldsKeyListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.keyCode == SWT.DEL && owner.fieldsTable.isEnabled()) {
            owner.applySelectedField();
        }
    }
}
