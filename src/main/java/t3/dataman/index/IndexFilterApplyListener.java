/*
 * Copies the unique checkbox state into the index definition each time the checkbox is toggled.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for the unique index checkbox
class IndexFilterApplyListener extends SelectionAdapter {

    final IndexEditor owner;

    IndexFilterApplyListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        owner.index.setUnique(owner.uniqueButton.getSelection());
    }
}
