/*
 * Selection handler bound to one stage entry; on selection it calls insertStageAfter on the
 * AggregationComposite with that entry.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeleteStageListener extends SelectionAdapter {

    final AggregationComposite controller;
    final StageEntry stage;

    DeleteStageListener(AggregationComposite controller, StageEntry stage) {
        this.controller = controller;
        this.stage = stage;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.insertStageAfter(stage);
    }
}
