/*
 * Selection listener that asks the aggregation composite to insert a stage after the one currently
 * selected.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StageOpenListener extends SelectionAdapter {
    final AggregationComposite host;

    StageOpenListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        StageEntry selectedStage = host.getSelectedStage();
        // With no stage selected the click does nothing.
        if (selectedStage != null) {
            host.insertStageAfter(selectedStage);
        }
    }
}
