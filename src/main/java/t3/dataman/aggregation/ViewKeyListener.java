/*
 * Passes key presses from the stage panel's table view to handleKey, so shortcuts also work in
 * table mode.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.KeyEvent;

import t3.utils.input.KeyPressHandler;

class ViewKeyListener implements KeyPressHandler {
    final AggregationStagePanel panel;

    ViewKeyListener(AggregationStagePanel panel) {
        this.panel = panel;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        panel.handleKey(e);
    }
}
