/*
 * Asks the toolbar's task handler to save when Save task is pressed, reading the handler from the
 * toolbar at event time.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveTaskListener extends SelectionAdapter {

    SaveTaskListener(TaskToolBar toolBar) {
        this.toolBar = toolBar;
    }

    final TaskToolBar toolBar;

    @Override
    public void widgetSelected(SelectionEvent event) {
        toolBar.task.save();
    }
}
