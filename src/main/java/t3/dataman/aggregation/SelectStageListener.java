/*
 * Calls addStageAt with the bound stage's own stageNum, e.g. 2 for stage 2, whereas
 * NextStageSelectionListener passes stageNum plus one.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectStageListener extends SelectionAdapter {
    final AggregationComposite controller;
    final StageEntry stage;

    SelectStageListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.addStageAt(stage.stageNum);
    }
}
