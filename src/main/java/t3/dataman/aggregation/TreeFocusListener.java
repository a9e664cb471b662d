/*
 * Marks the stages area as the controller's focus area whenever the pipeline-flow tree gains
 * keyboard focus.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class TreeFocusListener extends FocusAdapter {
    final PipelineFlowPanel owner;

    TreeFocusListener(PipelineFlowPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.controller.focusArea = FocusArea.STAGES;
    }
}
