/*
 * Forwards table events to the owning TableView: key presses go through its key handling, double
 * clicks replay the Enter binding, and selection changes trigger syncSelection.
 */
package t3.utils.docsview.tableview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;

import app.utils.docsview.ContextMenu;
import t3.utils.table.TableListener;

class TableViewListener
        implements TableListener {
    final TableView host;

    TableViewListener(final TableView host) {
        this.host = host;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        ContextMenu context = host.getCurrentContext();
        // Replays plain Enter with the click's modifiers, so a double click drills into object or
        // array cells.
        host.keyBindings.handle(SWT.CR, e.stateMask, context);
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        if (e.doit) {
            // Clearing doit when the view consumed the key stops the table's own handling.
            e.doit = !host.handleKeyPress(e.keyCode, e.stateMask);
        }
    }


    @Override
    public void selectionChanged() {
        host.syncSelection();
    }
}
