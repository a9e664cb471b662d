/*
 * A selection handler that calls the panel's goToLastPage on each selection, without reading the
 * event; the panel is all it holds.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows the last page of the results.
 */
class LastPageListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    LastPageListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.goToLastPage();
    }
}
