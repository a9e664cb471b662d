/*
 * Menu handler that asks the controller to run the whole pipeline; it needs no selected stage, and
 * the menu enables it on every opening.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecutePipelineAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    ExecutePipelineAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.executePipeline();
    }
}
