/*
 * Menu handler, added only when the controller is not a view editor, that forwards a selection to
 * the controller's saveView through the menu's owning panel.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateViewFromQueryAction extends SelectionAdapter {
    final StageContextMenu menuHolder;

    CreateViewFromQueryAction(StageContextMenu menuHolder) {
        this.menuHolder = menuHolder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        menuHolder.owner.controller.saveView();
    }
}
