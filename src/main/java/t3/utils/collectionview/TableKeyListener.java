/*
 * Keyboard navigation for the preview table, attached to both the table and the filter box. Up and
 * Down move the selection with wrap-around and resync the model; Enter syncs and then asks the
 * model to choose the selected item.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;

class TableKeyListener extends KeyAdapter {

    final QueryPreviewDialog owner;
    final Table table;

    TableKeyListener(QueryPreviewDialog owner, Table table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Consumed by default so the handled keys do not also act on the focused widget; any other
        // key is released in the final branch.
        e.doit = false;
        final int selected = table.getSelectionIndex();
        if (e.keyCode == SWT.ARROW_UP) {
            int next = selected - 1;
            // Wraps to the last row: from row 0 in a 4-row table, Up selects row 3, and with no
            // selection (-1) it also lands on row 3.
            if (next < 0)
                next = table.getItemCount() - 1;
            table.setSelection(next);
            owner.syncSelection(table);
        }
        else if (e.keyCode == SWT.ARROW_DOWN) {
            int next = selected + 1;
            // From the last row Down wraps to row 0; with no selection, -1 + 1 selects row 0
            // directly.
            if (next >= table.getItemCount())
                next = 0;
            table.setSelection(next);
            owner.syncSelection(table);
        }
        else if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            owner.syncSelection(table);
            owner.model.chooseSelected();
        }
        else {
            e.doit = true;
        }
    }
}
