/*
 * Menu handler that brings the captured stage into view by handing its index to showStage; the
 * menu marks it as the default item, and a null stage does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditStageAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    EditStageAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.showStage(stage.getIndex());
        }
    }
}
