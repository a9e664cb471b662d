/*
 * Parses both JSON editors and reports the result: when a part fails, focus goes to its editor,
 * fields checked before options, and a confirmation dialog appears only when both parse.
 */
package t3.dataman.index;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

// Listener for JSON validate button
class JsonValidateListener extends SelectionAdapter {

    final IndexEditor owner;

    JsonValidateListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        Pair parts = owner.parseDefinitions();

        if (parts.getFirst() == null) {

            owner.fieldsEditor.setFocus();
        }
        else if (parts.getSecond() == null) {

            owner.optionsEditor.setFocus();
        }
        else {

            DialogUtils.openInformation(owner.getShell(), "JSON Validation", "JSON OK!");
        }
    }
}
