/*
 * Moves the field of the first selected row in the weights table using index.moveWeight, then
 * redraws the table.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentField;

// Listener for the weights table button - passes the selected field to the index
class IndexDataRemoveListener extends SelectionAdapter {

    final IndexEditor owner;

    IndexDataRemoveListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        TableItem[] items = owner.weightsTable.getSelection();

        // Nothing selected means nothing to move.
        if (items == null || items.length == 0) {

            return;
        }

        // Only the first selected row is used when several are selected.
        owner.index.moveWeight((DocumentField) items[0].getData(), 1024);

        owner.refreshWeights();
    }
}
