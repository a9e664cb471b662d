package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Replaces the pipeline of the composite with the aggregate query on the clipboard.
 */
final class PasteQueryListener extends SelectionAdapter {
    final AggregationComposite controller;

    PasteQueryListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.pasteAggregateQuery();
    }
}
