/*
 * Menu handler that inserts a new stage at the captured stage's own number, so stage 3 gives
 * addStageAt(3) where the After action passes 4; a null stage does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageBeforeAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;
    AddStageBeforeAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.addStageAt(stage.getStageNum());
        }
    }
}
