/*
 * A selection handler that hands each selection to the panel's explainQuery; it ignores the
 * event's details and holds only the panel.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Explains the query of the inputs.
 */
class ExplainListener extends SelectionAdapter {
    final CollectionViewQueryPanel owner;

    ExplainListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.explainQuery();
    }
}
