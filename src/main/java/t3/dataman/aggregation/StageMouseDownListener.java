/*
 * Mouse listener that passes the index fixed at construction to the stage tab's resetSplit on
 * every button press.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** Resetting the split */
class StageMouseDownListener extends MouseAdapter {

    final int index;
    final AggregationStageTab parent;

    StageMouseDownListener(AggregationStageTab parent, int idx) {
        this.parent = parent;
        this.index = idx;
    }

    public void mouseDown(MouseEvent me) {
        parent.resetSplit(this.index);
    }
}
