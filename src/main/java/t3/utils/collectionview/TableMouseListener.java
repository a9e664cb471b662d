/*
 * Keeps the model's selection in step with mouse clicks on the preview table. On a double-click it
 * chooses the selected item through the model, skipping the choice when nothing ends up selected,
 * as with an empty table.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Table;

class TableMouseListener extends MouseAdapter {

    final QueryPreviewDialog owner;
    final Table table;

    TableMouseListener(QueryPreviewDialog owner, Table table) {
        this.owner = owner;
        this.table = table;
    }

    public void mouseDown(MouseEvent e) {
        owner.syncSelection(table);
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.syncSelection(table);
        if (owner.model.getSelected() != null) {
            owner.model.chooseSelected();
        }
    }
}
