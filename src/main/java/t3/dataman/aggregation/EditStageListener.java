/*
 * Selection handler that holds one stage entry and its AggregationComposite; on selection it calls
 * moveStageDown for that entry with the flag set to true.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Moving down a stage */
final class EditStageListener extends SelectionAdapter {

    final AggregationComposite controller;
    final StageEntry stage;

    EditStageListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.moveStageDown(stage,true);
    }
}
