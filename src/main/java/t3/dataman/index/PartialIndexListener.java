/*
 * Enables the filter editor to match the partial index checkbox and warns when sparse is also
 * selected, since the dialog states the two can't be combined; the warning changes neither option.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

// Listener for partial index option checkbox
class PartialIndexListener extends SelectionAdapter {

    final IndexEditor owner;

    PartialIndexListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        owner.filterEditor.setEnabled(owner.partialCheck.getSelection());

        if (owner.partialCheck.getSelection() && owner.sparseButton.getSelection()) {

            DialogUtils.openWarning(owner.getShell(), "Partial Index", "You also have the \"sparse\" option selected.\n\n" + "Please note that you cannot combine sparse and partial indices.");
        }
    }
}
