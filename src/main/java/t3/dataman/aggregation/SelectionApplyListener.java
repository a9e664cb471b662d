/*
 * The include button's state is read when the event fires, after it has toggled, and is passed to
 * the tab's applyEnabled.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Applies the include button's selection state */
class SelectionApplyListener extends SelectionAdapter {

    final AggregationStageTab parent;

    SelectionApplyListener(AggregationStageTab parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.applyEnabled(parent.includeButton.getSelection());
    }
}
