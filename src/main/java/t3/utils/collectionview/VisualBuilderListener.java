/*
 * Relays each selection on its widget to the owning query panel, which switches the builder.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Shows or hides the visual query builder.
 */
class VisualBuilderListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    VisualBuilderListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // No state is kept here; whether the builder is shown is up to the panel.
        owner.toggleQueryBuilder();
    }
}
