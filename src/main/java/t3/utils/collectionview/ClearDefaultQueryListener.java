/*
 * A selection handler that passes every selection of its widget on to the panel's
 * clearDefaultQuery; apart from the panel it keeps no state.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Clears the default query of the panel's collection.
 */
class ClearDefaultQueryListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    ClearDefaultQueryListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.clearDefaultQuery();
    }
}
