/*
 * Migration radio handler. It passes the migration combo's current direction to enableMigration,
 * keeping whichever direction was last picked.
 */
package app.tasks.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewTaskMigrationListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    NewTaskMigrationListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.enableMigration((ToolType)dialog.migrationCombo.getSelected());
    }
}
