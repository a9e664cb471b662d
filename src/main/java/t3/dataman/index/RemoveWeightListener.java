package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for the "Remove Weight" button - removes the selected weight
class RemoveWeightListener extends SelectionAdapter {

    final IndexEditor owner;

    RemoveWeightListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.removeSelectedWeight();
    }
}
