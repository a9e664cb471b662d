/*
 * Runs the Runnable paired with one extra toolbar item when that item is pressed; TaskToolBar
 * creates one of these for each entry of its items list.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableItemListener extends SelectionAdapter {

    RunnableItemListener(TaskToolBar toolBar, Runnable action) {
        this.toolBar = toolBar;
        this.action = action;
    }

    final TaskToolBar toolBar;
    final Runnable action;

    @Override
    public void widgetSelected(SelectionEvent event) {
        action.run();
    }
}
