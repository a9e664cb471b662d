/*
 * Handles a switch between the editor's panel tabs: the panel being left is validated, the newly
 * chosen one is loaded, and the editor state is saved. fieldsPanel holds the panel that was
 * showing and is compared against the newly selected control.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import org.apache.commons.lang3.ArrayUtils;
import t3.utils.gui.TabLevel;
import t3.utils.gui.fieldchooser.DialogUtils;

// Listener for panel tabs - validates the panel being left and loads the chosen one
class IndexTabSelectionListener extends SelectionAdapter {

    final IndexEditor owner;

    IndexTabSelectionListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        owner.tabLevel = TabLevel.STAGES;

        Control[] controls = owner.tabFolder.getSelectedControls();

        if (ArrayUtils.isEmpty(controls)) {

            return;
        }

        // Reselects the old panel first, so a failed check below leaves the user on it to correct
        // the input.
        owner.tabFolder.select(owner.fieldsPanel);

        // Leaving the JSON, partial or geo panel requires its input to be valid; selecting the
        // same panel again skips the check.
        if (owner.fieldsPanel == owner.jsonPanel && controls[0] != owner.jsonPanel) {

            if (!owner.applyJsonEditors()) {

                return;
            }
        }
        else if (owner.fieldsPanel == owner.partialPanel && controls[0] != owner.partialPanel) {

            if (!owner.applyPartialFilter()) {

                return;
            }
        }
        else if (owner.fieldsPanel == owner.geoPanel && controls[0] != owner.geoPanel) {

            try {

                // Building the index options serves as the geo check, and any throwable counts as
                // invalid input.
                owner.index.toIndexOptions();
            }
            catch (Throwable x) {

                DialogUtils.openInformation(owner.getShell(), "Invalid Input(s)", "The input provided is not valid, please make sure Geo Options have valid input");

                return;
            }
        }

        if (controls[0] == owner.jsonPanel) {

            owner.loadJsonEditors();
        }
        else if (controls[0] == owner.partialPanel) {

            // The partial filter is loaded only for servers at version 3.2 or later.
            if (owner.getConnection().isVersionAtLeast(3, 2)) {

                owner.loadPartialFilter();
            }
        }

        // Recorded only after the checks pass, so fieldsPanel matches the panel left showing.
        owner.fieldsPanel = (Composite) controls[0];

        owner.tabFolder.select(controls[0]);

        owner.saveState();
    }
}
