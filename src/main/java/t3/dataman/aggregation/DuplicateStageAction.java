/*
 * Menu handler that passes the captured stage to the controller's insertStageAfter, the call
 * behind the menu's Duplicate item; when no stage was selected the selection does nothing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DuplicateStageAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    DuplicateStageAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            menuHolder.owner.controller.insertStageAfter(stage);
        }
    }
}
