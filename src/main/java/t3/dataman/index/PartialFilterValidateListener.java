/*
 * Checks the partial filter expression: a null parse result returns focus to the filter editor,
 * and any other result brings up a dialog confirming it is valid.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

// Listener for partial filter expression validate button
class PartialFilterValidateListener extends SelectionAdapter {

    final IndexEditor owner;

    PartialFilterValidateListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (owner.parsePartialFilter() == null) {

            owner.filterEditor.setFocus();
        }
        else {

            DialogUtils.openInformation(owner.getShell(), "JSON Validation", "Partial filter expression is valid");
        }
    }
}
