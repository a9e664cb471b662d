/*
 * Menu handler that forwards a selection to the controller's copyAggregateQuery, reaching the
 * controller through the menu's owning flow panel.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyQueryAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    CopyQueryAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.copyAggregateQuery();
    }
}
