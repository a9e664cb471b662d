package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for the "Remove Field" button - removes the selected field from the index
class RemoveFieldListener extends SelectionAdapter {

    final IndexEditor owner;

    RemoveFieldListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.applySelectedField();
    }
}
