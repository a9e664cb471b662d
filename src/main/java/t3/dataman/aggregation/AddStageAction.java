/*
 * Menu handler that asks the flow panel's controller to append a new stage; it carries no stage of
 * its own and is always enabled.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    AddStageAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.addStage();
    }
}
