/*
 * Runs the panel's onExecute callback on selection, reading the field at that moment and doing
 * nothing while it is null.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *  Handle pressing 'Execute' button
 */
class ExecuteSelectionListener extends SelectionAdapter {

    final ExecutePanel panel;

    ExecuteSelectionListener(ExecutePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.onExecute != null) panel.onExecute.run();
    }
}
