/*
 * Selection handler bound to one stage entry; each selection calls the controller's runOutputStage
 * with that stage's index, read at click time rather than at construction.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class MoveDownSelectionListener extends SelectionAdapter {
    final AggregationComposite controller;
    final StageEntry stage;

    MoveDownSelectionListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.runOutputStage(stage.getIndex());
    }
}
