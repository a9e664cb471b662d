/*
 * Runs the toolbar's task handler when the Execute item is pressed; the handler is read from the
 * toolbar at event time rather than captured here.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteTaskListener extends SelectionAdapter {

    ExecuteTaskListener(TaskToolBar toolBar) {
        this.toolBar = toolBar;
    }

    final TaskToolBar toolBar;

    @Override
    public void widgetSelected(SelectionEvent event) {
        toolBar.task.run();
    }
}
