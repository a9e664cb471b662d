/*
 * Keyboard handler for the field list: MOD1 plus up arrow calls refreshFields and MOD1 plus down
 * arrow calls clearFields, both cancelling the default key action. Any other key goes to the
 * action registry.
 */
package t3.utils.export.fields;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.docsview.ActionRegistry;

class FieldKeyListener2 extends KeyAdapter {

    final FieldSelectionPanel panel;
    final ActionRegistry keyHandler;

    FieldKeyListener2(FieldSelectionPanel panel, ActionRegistry keyHandler) {
        this.panel = panel;
        this.keyHandler = keyHandler;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // MOD1 is SWT's primary modifier (Ctrl, or Command on macOS); the test only needs that
        // bit, so extra modifiers still match.
        if (e.keyCode == SWT.ARROW_UP && (e.stateMask & SWT.MOD1) > 0) {
            panel.refreshFields();
            e.doit = false;
        } else if (e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.MOD1) > 0) {
            panel.clearFields();
            e.doit = false;
        } else {
            keyHandler.handleKey(e.keyCode, e.stateMask);
        }
    }

}
