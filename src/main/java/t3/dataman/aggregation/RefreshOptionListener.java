/*
 * Selection listener that asks the aggregation composite to add a stage whenever its widget is
 * selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOptionListener extends SelectionAdapter {
    final AggregationComposite host;

    RefreshOptionListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The event is ignored; every selection adds a stage.
        host.addStage();
    }
}
