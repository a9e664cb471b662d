/*
 * Opens the stage under a double-clicked row, whether the row is a stage or one of its child
 * lines.
 */
package t3.dataman.aggregation;

import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class TreeDoubleClickListener extends MouseAdapter {
    final PipelineFlowPanel owner;

    TreeDoubleClickListener(PipelineFlowPanel owner) {
        this.owner = owner;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        ViewerCell viewerCell = owner.treeViewer.getCell(new Point(e.x, e.y));
        // A click outside any cell gives a null element, which asStage maps to null, so nothing
        // happens.
        Object value = viewerCell != null ? viewerCell.getElement() : null;
        StageEntry stageEntry = owner.asStage(value);
        if (stageEntry != null) {
            // Shifts stageNum down by one before showStage; a row numbered 3 opens index 2.
            owner.controller.showStage(stageEntry.getStageNum() - 1);
        }
    }
}
