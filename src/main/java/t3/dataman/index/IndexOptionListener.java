/*
 * Copies the background checkbox state into the index definition each time the checkbox is
 * toggled.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for the background option checkbox on indexes tab
class IndexOptionListener extends SelectionAdapter {

    final IndexEditor owner;

    IndexOptionListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        owner.index.setBackground(owner.backgroundButton.getSelection());
    }
}
