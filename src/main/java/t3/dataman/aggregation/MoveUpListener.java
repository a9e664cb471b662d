/*
 * Selection listener that takes the stage currently selected in the aggregation composite and
 * calls addStageAt with that stage's own number.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {
    final AggregationComposite host;

    MoveUpListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        StageEntry selectedStage = host.getSelectedStage();
        // With no stage selected the click does nothing.
        if (selectedStage != null) {
            // For selected stage 3 this passes 3.
            host.addStageAt(selectedStage.getStageNum());
        }
    }
}
