/*
 * Selection handler that calls pasteAggregateQuery on its AggregationComposite whenever the
 * attached widget is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ReloadListener extends SelectionAdapter {
    final AggregationComposite controller;

    ReloadListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.pasteAggregateQuery();
    }
}
