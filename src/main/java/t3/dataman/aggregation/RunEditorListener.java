/*
 * Selection handler that toggles the orientation of the AggregationStageTab it was given each time
 * it fires.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunEditorListener extends SelectionAdapter {

    final AggregationStageTab parent;

    RunEditorListener(AggregationStageTab parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.toggleOrientation();
    }
}
