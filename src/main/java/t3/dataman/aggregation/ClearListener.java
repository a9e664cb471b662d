/*
 * Selection handler that calls saveView on the AggregationComposite given to its constructor
 * whenever it fires.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ClearListener extends SelectionAdapter {

    final AggregationComposite controller;

    ClearListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.saveView();
    }
}
