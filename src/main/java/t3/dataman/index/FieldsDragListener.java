/*
 * Lets a field of the indexed fields table be dragged to a new place, sending only its position so
 * the drop side can find the field again.
 */
package t3.dataman.index;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentField;

// Drag source of the fields table - carries the position of the dragged field as text
class FieldsDragListener extends DragSourceAdapter {

    final IndexEditor owner;

    FieldsDragListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        TableItem[] items = owner.fieldsTable.getSelection();
        // Only the first selected row counts; a disabled table, or a row that holds no field,
        // cancels the drag.
        event.doit = owner.fieldsTable.isEnabled() && items.length > 0 && items[0].getData() instanceof DocumentField;
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        TableItem[] items = owner.fieldsTable.getSelection();
        event.data = Integer.toString(owner.index.indexOfField((DocumentField) items[0].getData()));
    }
}
