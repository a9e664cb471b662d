/*
 * Selection handler bound to one stage entry; each selection calls the controller's runInputStage
 * with that stage's index, read at click time.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class MoveUpSelectionListener extends SelectionAdapter {
    final AggregationComposite controller;
    final StageEntry stage;

    MoveUpSelectionListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.runInputStage(stage.getIndex());
    }
}
