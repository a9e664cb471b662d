/*
 * Forwards any selection on the widget it is attached to into the owning NewTaskDialog's
 * enableExport call; the event itself is ignored.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener extends SelectionAdapter {

    ActionSelectionListener(NewTaskDialog owner) {
        this.owner = owner;
    }

    final NewTaskDialog owner;

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.enableExport();
    }
}
