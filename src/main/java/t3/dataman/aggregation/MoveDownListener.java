/*
 * Selection listener that takes the stage currently selected in the aggregation composite and
 * calls addStageAt with the position just after it.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {
    final AggregationComposite host;

    MoveDownListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        StageEntry selectedStage = host.getSelectedStage();
        // With no stage selected the click does nothing.
        if (selectedStage != null) {
            // For selected stage 3 this passes 4.
            host.addStageAt(selectedStage.getStageNum() + 1);
        }
    }
}
