/*
 * Copies the allow-disk-use checkbox into the composite, marks it modified, resets stage states
 * from index 0 and saves state.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {
    final AggregationComposite composite;

    RunSelectionListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Set first so the reset and save that follow see the new value.
        composite.allowDiskUse = composite.allowDiskUseButton.getSelection();
        composite.setModified(true);
        composite.resetStageStates(0, true);
        composite.saveState();
    }
}
