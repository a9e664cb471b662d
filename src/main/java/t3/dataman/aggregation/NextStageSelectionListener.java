/*
 * Selection handler that calls addStageAt with the bound stage's stageNum plus one; for a stage
 * numbered 2, addStageAt(3) is called.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NextStageSelectionListener extends SelectionAdapter {
    final AggregationComposite controller;
    final StageEntry stage;

    NextStageSelectionListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.addStageAt(stage.stageNum + 1);
    }
}
