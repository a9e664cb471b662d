/*
 * Adapts a Runnable to SWT selection: each widgetSelected runs the action synchronously and
 * ignores the event details.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RunnableSelectionAdapter extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionAdapter(Runnable action) {
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.action.run();
    }
}
