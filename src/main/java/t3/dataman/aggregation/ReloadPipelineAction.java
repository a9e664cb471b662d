/*
 * Selection handler that holds the aggregation controller directly rather than a menu, and
 * forwards a selection to its saveView.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadPipelineAction extends SelectionAdapter {
    final AggregationComposite executor;
    ReloadPipelineAction(AggregationComposite executor) {
        this.executor = executor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        executor.saveView();
    }
}
