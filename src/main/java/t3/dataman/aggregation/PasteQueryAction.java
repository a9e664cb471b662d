/*
 * Menu handler that forwards a selection to the controller's pasteAggregateQuery, reaching the
 * controller through the menu's owning flow panel.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PasteQueryAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    PasteQueryAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.pasteAggregateQuery();
    }
}
