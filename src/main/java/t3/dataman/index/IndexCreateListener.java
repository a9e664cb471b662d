package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener that reloads the JSON editors while the JSON tab is selected
class IndexCreateListener extends SelectionAdapter {

    final IndexEditor owner;

    IndexCreateListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        // Does nothing unless the JSON tab is the one currently selected.
        if (owner.isJsonTabSelected()) {

            owner.loadJsonEditors();
        }
    }
}
