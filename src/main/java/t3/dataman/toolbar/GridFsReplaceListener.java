/*
 * Stores the replace-existing menu choice as 1 or 0 under gridfs_replace, mirrors it on the tab
 * and saves the tab's state.
 */
package t3.dataman.toolbar;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.settings.AppSettings;

// Listener for the GridFS "replace existing" menu item
class GridFsReplaceListener extends SelectionAdapter {

    final GridFsTab owner;

    final MenuItem item;

    GridFsReplaceListener(GridFsTab owner, MenuItem item) {

        this.owner = owner;

        this.item = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (item.getSelection()) {

            AppSettings.getInstance().getPreferences().put("gridfs_replace", 1);
        }
        else {

            AppSettings.getInstance().getPreferences().put("gridfs_replace", 0);
        }

        // The tab's flag is read from the menu item, so it matches the stored preference.
        owner.replaceExisting = item.getSelection();

        owner.saveState();
    }
}
