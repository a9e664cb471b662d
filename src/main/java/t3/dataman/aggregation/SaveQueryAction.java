/*
 * Menu handler, added only when the controller is not a view editor, that asks the application
 * window to save the aggregate query of that controller.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveQueryAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    SaveQueryAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.appWindow.saveAggregateQuery(menuHolder.owner.controller);
    }
}
