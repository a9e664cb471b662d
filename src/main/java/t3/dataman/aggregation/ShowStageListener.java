/*
 * Selection handler bound to one stage entry that calls removeStage for it on the
 * AggregationComposite, with the flag set to true.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Removing a stage */
final class ShowStageListener extends SelectionAdapter {

    final AggregationComposite controller;
    final StageEntry stage;

    ShowStageListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.removeStage(stage,true);
    }

}
