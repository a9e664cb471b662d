/*
 * Runs the stage panel's refresh action on each click of the refresh item; a null action makes the
 * click a no-op.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
    final AggregationStagePanel panel;

    RefreshSelectionListener(AggregationStagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.refreshAction != null) {
            panel.refreshAction.run();
        }
    }
}
