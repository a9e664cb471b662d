package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the aggregate query of the composite to the clipboard.
 */
final class CopyQueryListener extends SelectionAdapter {
    final AggregationComposite controller;

    CopyQueryListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.copyAggregateQuery();
    }
}
