/*
 * Holds only the stage tab and reads the editor from the tab's queryEditor field on each
 * selection, so whichever editor the tab holds then is focused.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Moves focus to the query editor */
class FocusEditorListener extends SelectionAdapter {

    final AggregationStageTab parent;

    FocusEditorListener(AggregationStageTab parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.queryEditor.setFocus();
    }
}
