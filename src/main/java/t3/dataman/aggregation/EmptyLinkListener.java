/*
 * Handles clicks on the link in the empty-pipeline message by asking the flow panel's controller
 * to add a stage.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmptyLinkListener extends SelectionAdapter {
    final PipelineFlowPanel owner;

    EmptyLinkListener(PipelineFlowPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.controller.addStage();
    }
}
