/*
 * Selection handler whose only action is to call refresh on the AggregationComposite passed to its
 * constructor.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshListener extends SelectionAdapter {

    final AggregationComposite controller;

    RefreshListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.refresh();
    }
}
