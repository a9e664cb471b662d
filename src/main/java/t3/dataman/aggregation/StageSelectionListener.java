/*
 * Records STAGES as the composite's focus area whenever the watched widget reports a selection, so
 * selecting counts the same as focusing.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.FocusArea;

class StageSelectionListener extends SelectionAdapter {

    final AggregationComposite composite;

    StageSelectionListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        composite.focusArea = FocusArea.STAGES;
    }
}
