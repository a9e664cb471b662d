/*
 * Selection listener that asks the aggregation composite to save its view when the widget is
 * selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageRefreshListener extends SelectionAdapter {
    final AggregationComposite host;

    StageRefreshListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Every selection saves; the event is ignored.
        host.saveView();
    }
}
