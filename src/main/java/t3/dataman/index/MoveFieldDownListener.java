package t3.dataman.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentField;

// Listener for the "Move Down" button of the fields table - moves the selected field one place to the back
class MoveFieldDownListener extends SelectionAdapter {

    final IndexEditor owner;

    MoveFieldDownListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TableItem[] items = owner.fieldsTable.getSelection();
        if (items == null || items.length == 0 || !(items[0].getData() instanceof DocumentField)) {
            return;
        }
        owner.index.moveField((DocumentField) items[0].getData(), SWT.DOWN);
        owner.columnsViewer.refresh(true);
    }
}
