/*
 * Forwards every key press from the stage panel's tree to the panel's handleKey so the shared
 * shortcuts apply there.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EditorKeyListener extends KeyAdapter {
    final AggregationStagePanel panel;

    EditorKeyListener(AggregationStagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        panel.handleKey(e);
    }
}
