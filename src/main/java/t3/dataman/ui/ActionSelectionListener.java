/*
 * Runs the owning ActionMenuEntry's action each time the menu item it is attached to is selected,
 * reading the action at event time.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionListener
        extends SelectionAdapter {

    final ActionMenuEntry entry;

    ActionSelectionListener(ActionMenuEntry entry) {
        this.entry = entry;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        entry.action.run();
    }
}
