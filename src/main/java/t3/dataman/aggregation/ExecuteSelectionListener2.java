/*
 * Selection handler that runs the whole aggregation pipeline through the controller each time its
 * widget is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExecuteSelectionListener2 extends SelectionAdapter {
    final AggregationComposite controller;

    ExecuteSelectionListener2(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.executePipeline();
    }
}
