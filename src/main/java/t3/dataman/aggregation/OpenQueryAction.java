/*
 * Menu handler that asks the application window to open an aggregate query, passing as the target
 * the controller reached through the menu's owning flow panel.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenQueryAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    OpenQueryAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.appWindow.openAggregateQuery(menuHolder.owner.controller);
    }
}
