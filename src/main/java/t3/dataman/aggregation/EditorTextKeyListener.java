/*
 * Forwards key presses from the stage panel's text editor widget to handleKey, so F5 and the
 * add-stage shortcut work while editing text.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EditorTextKeyListener extends KeyAdapter {
    final AggregationStagePanel panel;

    EditorTextKeyListener(AggregationStagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        panel.handleKey(e);
    }
}
