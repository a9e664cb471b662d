/*
 * Menu handler that makes the captured stage current with showStage, then looks up that stage's
 * AggregationStageTab and executes it with PipelineType.Output to show what the stage emits; a
 * null stage does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStageOutputAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    ShowStageOutputAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.showStage(stage.getIndex());
            AggregationStageTab tabItem = menuHolder.owner.controller.findStageTab(stage);
            tabItem.executeStage(PipelineType.Output);
        }
    }
}
