/*
 * Pushes every selection change the table reports into the dialog's syncSelection, so the model's
 * selected item follows the table, and with it the detail text and the no-matches label.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

class TableSelectionListener extends SelectionAdapter {

    final QueryPreviewDialog owner;
    final Table table;

    TableSelectionListener(QueryPreviewDialog owner, Table table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.syncSelection(table);
    }
}
