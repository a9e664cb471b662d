/*
 * Records STAGES as the composite's focus area whenever the watched widget gains focus; losing
 * focus leaves the value as it is.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.FocusArea;

class StageFocusListener extends FocusAdapter {

    final AggregationComposite composite;

    StageFocusListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void focusGained(FocusEvent e) {
        composite.focusArea = FocusArea.STAGES;
    }
}
