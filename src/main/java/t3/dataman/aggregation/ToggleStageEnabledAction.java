/*
 * Menu handler that flips the captured stage's enabled flag by finding its tab and calling
 * applyEnabled with the opposite of isEnabled. In widgetSelected the local named stage holds the
 * tab and hides the field, so this.stage is the entry.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleStageEnabledAction extends SelectionAdapter {
    final StageEntry stage;
    final StageContextMenu menuHolder;

    ToggleStageEnabledAction(StageContextMenu menuHolder, StageEntry stage) {
        this.menuHolder = menuHolder;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (stage != null) {
            AggregationStageTab stage = menuHolder.owner.controller.findStageTab(this.stage);
            stage.applyEnabled(!this.stage.isEnabled());
        }
    }
}
