package t3.dataman.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.document.DocumentField;

// Listener for the "Move Up" button of the weights table - moves the selected weight one place to the front
class MoveWeightUpListener extends SelectionAdapter {

    final IndexEditor owner;

    MoveWeightUpListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        TableItem[] items = owner.weightsTable.getSelection();
        if (items == null || items.length == 0) {
            return;
        }
        owner.index.moveWeight((DocumentField) items[0].getData(), SWT.UP);
        owner.refreshWeights();
    }
}
