package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for the option checkboxes - records the changed editor in the saved session state
class SelectionStateListener extends SelectionAdapter {

    final IndexEditor owner;

    SelectionStateListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.fireStateChanged();
    }
}
