/*
 * On selection of the Edit view button, marks the view tab as a top-level tab, then has the app
 * window open the view editor for the tab's current connection, database and view definition.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.TabPlacement;

class EditViewListener extends SelectionAdapter {
    final ViewTab viewTab;

    EditViewListener(ViewTab viewTab) {
        this.viewTab = viewTab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        viewTab.placement = TabPlacement.TOP_LEVEL_TAB;
        // Open the view for editing:
        viewTab.getAppWindow().openViewEditor(viewTab.getCurrentConnection(), viewTab.database, viewTab.connection);
    }

}
