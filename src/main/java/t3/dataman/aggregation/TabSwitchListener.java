/*
 * Selection listener that, when a stage is selected, calls moveStageUp on the aggregation
 * composite with a flag chosen by the kind of tab currently selected in its tab folder.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSwitchListener extends SelectionAdapter {
    final AggregationComposite host;

    TabSwitchListener(AggregationComposite host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        StageEntry stage = host.getSelectedStage();
        // With no stage selected nothing happens.
        if (stage != null) {
            CTabItem tabItem = host.tabFolder.getSelection();
            if (host.isPipelineTab(tabItem)) {
                // The pipeline tab is checked first and passes false; a tab carrying the stage
                // font passes true; any other tab does nothing.
                host.moveStageUp(stage, false);
            } else if (host.hasStageFont(tabItem)) {
                host.moveStageUp(stage, true);
            }
        }
    }
}
