/*
 * Handles the menu choice that starts a SQL-to-MongoDB migration. After a feature check, it reads
 * the connection and database selected in the main window. It then opens a closable tab holding a
 * SqlMigrationTab built from their id and name, selects that tab and shows the first-steps dialog.
 */
package t3.dataman.ui;

import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.dataman.migration.SqlMigrationTab;
import t3.utils.tree.ConnectionNode;
import t3.utils.tree.DatabaseNode;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * Migration menu, "SQL → MongoDB Migration": opens a new migration tab whose target is the MongoDB
 * connection (and database) selected in the connection tree, if any.
 */
class SqlToMongoMigrationListener extends SelectionAdapter {

    final MigrationMenuListener owner;

    SqlToMongoMigrationListener(MigrationMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        AppContext context = owner.owner;
        if (!AppInfo.checkFeature(context.getShell(), Feature.SQL_MIGRATION)) {
            // When the feature check fails, the method returns before any tab is created.
            return;
        }
        ConnectionNode connection = context.getDataManagerWindow().getSelectedConnection();
        DatabaseNode database = context.getDataManagerWindow().getSelectedDatabase();
        // The connection and the database are read separately. With no connection selected, the id
        // is null, while a selected database can still supply a name.
        UUID connectionId = connection == null ? null : connection.getId();

        FolderComposite folders = context.getFolderComposite();
        ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
        item.setText("SQL \u2192 MongoDB Migration");
        // A missing database selection passes a null name.
        SqlMigrationTab tab = SqlMigrationTab.create(folders.getTabFolder(), item, connectionId,
                database == null ? null : database.getDatabaseName());
        item.setControl(tab);
        folders.selectTab(item);
        // The dialog opens after the new tab is selected, and it does so on every successful
        // choice, because nothing here checks whether it was shown before.
        SqlMigrationTab.showFirstStepsDialog(context.getShell());
    }
}
