/*
 * Menu handler that calls moveStageDown on the captured stage with false as its second argument;
 * the menu disables it for the last stage, and a null stage does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveStageDownAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    MoveStageDownAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.moveStageDown(stage, false);
        }
    }
}
