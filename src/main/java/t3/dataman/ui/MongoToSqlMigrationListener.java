/*
 * Handles the menu choice that starts a MongoDB-to-SQL migration. After a feature check, it adds a
 * closable tab to the main folder and fills it with an export editor built on a new SqlExportUnit.
 * It then brings that tab to the front.
 */
package t3.dataman.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppInfo;
import app.utils.Feature;
import t3.dataman.sqlexport.ui.ExportEditor;
import t3.utils.sqlexport.SqlExportUnit;
import t3.utils.widgets.tabs.ClosableTabItem;
import t3.utils.widgets.tabs.FolderComposite;

/**
 * Migration menu, "MongoDB → SQL Migration": opens a new migration tab with an empty job.
 */
class MongoToSqlMigrationListener extends SelectionAdapter {

    final MigrationMenuListener owner;

    MongoToSqlMigrationListener(MigrationMenuListener owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {
        // The AppContext is reached through the owning menu listener's own owner field.
        AppContext context = owner.owner;
        // When checkFeature returns false, no tab is created.
        if (!AppInfo.checkFeature(context.getShell(), Feature.SQL_MIGRATION)) {
            return;
        }
        FolderComposite folders = context.getFolderComposite();
        ClosableTabItem item = folders.createTabItem(folders.getTabFolder(), SWT.NONE, true);
        item.setText("MongoDB \u2192 SQL Migration");
        // The tab item has to exist first, because it is passed to ExportEditor.create and then
        // takes the editor as its control.
        ExportEditor editor = ExportEditor.create(folders.getTabFolder(), item, new SqlExportUnit(), null, null);
        item.setControl(editor);
        folders.selectTab(item);
    }
}
