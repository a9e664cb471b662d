/*
 * Selection handler that makes the aggregation controller add a new stage each time its widget is
 * selected; it keeps no state of its own.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class AddStageSelectionListener extends SelectionAdapter {
    final AggregationComposite controller;

    AddStageSelectionListener(AggregationComposite controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.addStage();
    }
}
