/*
 * Selection listener that asks the aggregation composite to execute its pipeline when the widget
 * is selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsListener extends SelectionAdapter {
    final AggregationComposite host;

    ShowDetailsListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Runs on every selection, ignoring the event and any current stage selection.
        host.executePipeline();
    }
}
