/*
 * Menu handler, added in both editor modes, that calls the application window's
 * saveAggregateQueryAs with the controller reached through the menu's owning panel.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveQueryAsAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    SaveQueryAsAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.appWindow.saveAggregateQueryAs(menuHolder.owner.controller);
    }
}
