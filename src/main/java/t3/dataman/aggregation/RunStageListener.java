/*
 * Selection handler bound to one stage entry that calls moveStageUp for it on the
 * AggregationComposite, with the flag set to true.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RunStageListener extends SelectionAdapter {


    final AggregationComposite controller;
    final StageEntry stage;
    RunStageListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.moveStageUp(stage,true);
    }

}
