/*
 * Takes the position text sent by the fields drag source and moves that field next to the row it
 * lands on. It then saves the index state and redraws the table.
 */
package t3.dataman.index;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import t3.utils.document.DocumentField;

// Drop target of the fields table - moves the dragged field before or after the field it is dropped on
class FieldsDropListener extends ViewerDropAdapter {

    final IndexEditor owner;

    FieldsDropListener(IndexEditor owner, Viewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType) {
        return target instanceof DocumentField && TextTransfer.getInstance().isSupportedType(transferType);
    }

    @Override
    public boolean performDrop(Object data) {
        int from;
        try {
            // Data that is not a decimal number refuses the drop, such as text dragged in from
            // elsewhere.
            from = Integer.parseInt(String.valueOf(data));
        } catch (NumberFormatException e) {
            return false;
        }
        Object target = getCurrentTarget();
        if (from < 0 || !(target instanceof DocumentField)) {
            return false;
        }
        // Only LOCATION_AFTER inserts after the target; every other location, including a drop on
        // the row itself, inserts before it.
        owner.index.insertFieldBefore((DocumentField) target, from, getCurrentLocation() == LOCATION_AFTER);
        owner.index.saveState();
        owner.columnsViewer.refresh(true);
        return true;
    }
}
