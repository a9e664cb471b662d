/*
 * Keeps the confirm-before-viewing preference in step with its menu item, then updates the tab's
 * flag and saves the tab's state.
 */
package t3.dataman.toolbar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.settings.AppSettings;

// Listener for the GridFS "confirm before viewing" popup menu item
class GridFsConfirmViewListener extends SelectionAdapter {

    final GridFsTab owner;

    final MenuItem item;

    GridFsConfirmViewListener(GridFsTab owner, MenuItem item) {

        this.owner = owner;

        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        // A checked item removes the gridfs_confirm_view key instead of storing a value; an
        // unchecked item stores 0.
        if (item.getSelection()) {

            AppSettings.getInstance().getPreferences().remove("gridfs_confirm_view");
        }
        else {

            AppSettings.getInstance().getPreferences().put("gridfs_confirm_view", 0);
        }

        owner.confirmView = item.getSelection();

        owner.saveState();
    }
}
