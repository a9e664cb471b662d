/*
 * Stores the sparse checkbox state in the index definition and warns when the partial index option
 * is also selected.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

// Listener for sparse option checkbox
class SparseOptionListener extends SelectionAdapter {

    final IndexEditor owner;

    SparseOptionListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        owner.index.setSparse(owner.sparseButton.getSelection());

        // partialCheck is tested for null before use; the warning leaves both options as they are.
        if (owner.sparseButton.getSelection() && owner.partialCheck != null && owner.partialCheck.getSelection()) {

            DialogUtils.openWarning(owner.getShell(), "Sparse Index", "You also have the \"partial index\" option selected.\n\n" + "Please note that you cannot combine sparse and partial indices.");
        }
    }
}
