/*
 * Menu handler that inserts a new stage after the stage captured when the menu opened by passing
 * its number plus one, so stage 3 gives addStageAt(4); a null stage does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAfterAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    AddStageAfterAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.addStageAt(stage.getStageNum() + 1);
        }
    }
}
