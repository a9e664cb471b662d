/*
 * Key handler that forwards every key press on its widget to the stage list panel of the owning
 * aggregation composite.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyPressListener extends KeyAdapter {
    final AggregationComposite composite;

    KeyPressListener(AggregationComposite composite) {
        this.composite = composite;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        composite.stageListPanel.handleKey(event);
    }
}
