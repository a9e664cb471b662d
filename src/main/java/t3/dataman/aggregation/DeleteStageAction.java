/*
 * Menu handler that removes the stage captured when the menu opened, calling removeStage with
 * false as its second argument; a null stage makes the selection do nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteStageAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    DeleteStageAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.removeStage(stage, false);
        }
    }
}
