/*
 * Menu handler that calls moveStageUp on the captured stage with false as its second argument; the
 * menu disables it for stage number 1, and a null stage does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageUpAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    MoveStageUpAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.moveStageUp(stage, false);
        }
    }
}
