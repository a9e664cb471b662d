/*
 * Applies the pending edits of the selected tab, asks for confirmation when an existing index is
 * to be rebuilt, then makes the editor non-editable and hands the build to the index manager with
 * success and failure callbacks.
 */
package t3.dataman.index;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for create/re-create button
class BuildIndexListener extends SelectionAdapter {

    final IndexEditor owner;

    BuildIndexListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        boolean modify = false;

        // Edits on the JSON or partial tab must apply before building; a failed apply stops here.
        if (owner.isJsonTabSelected()) {

            if (!owner.applyJsonEditors()) {

                return;
            }
        }
        else if (owner.isPartialTabSelected()) {

            if (!owner.applyPartialFilter()) {

                return;
            }
        }

        // The button label decides modify mode: Re-create Index means an existing index is
        // rebuilt, which needs the user's confirmation.
        if (owner.createButton.getText().equals("Re-create Index")) {

            modify = true;

            if (!owner.confirmModify()) {

                return;
            }
        }

        // The editor is made non-editable before the build starts; the callbacks report its
        // outcome.
        owner.setEditable(false);

        owner.statusLabel.setText("Building index... (You may close this tab at any time. The job will continue on the server.)");

        owner.showProgress();

        owner.appWindow.getIndexManager().buildIndex(owner.getConnection(), owner.database, owner.collection, owner.index, modify, owner.originalName, new BuildIndexCallback(BuildIndexListener.this), (Consumer<Throwable>) error -> owner.onCreateFailed(error));
    }
}
