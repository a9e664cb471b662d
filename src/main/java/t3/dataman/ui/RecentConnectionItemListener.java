/*
 * Opens one recent connection chosen from the toolbar drop-down. RecentConnectionsDropDownListener
 * gives each menu item its own instance holding that connection. Selecting the item logs the
 * event, then connects through the drop-down's app context, with a progress dialog on its shell
 * and the recent-connection source.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.AppState;
import t3.utils.connman.Connection2;
import t3.utils.connman.ConnectionSource;
import t3.utils.connman.ProgressDialog;

class RecentConnectionItemListener extends SelectionAdapter {
    final Connection2 connection;
    final RecentConnectionsDropDownListener dropDown;

    RecentConnectionItemListener(RecentConnectionsDropDownListener dropDown, Connection2 conn) {
        this.dropDown = dropDown;
        this.connection = conn;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        AppState.INSTANCE.logOpenedConnectionFromToolbarDropDown();
        dropDown.appContext.connectionController.connect(connection, new ProgressDialog(dropDown.appContext.getShell()),
                ConnectionSource.RECENT_CONNECTION);
    }
}
