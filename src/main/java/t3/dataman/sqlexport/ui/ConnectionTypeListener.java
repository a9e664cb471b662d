/*
 * Applies a change in the target-type combo. It records on the job whether export goes to a
 * server, stores the id of any open target connection, then rechecks how the target column can be
 * edited and marks the tab dirty.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Switches the target between a database server and a directory
 */
class ConnectionTypeListener extends SelectionAdapter {

    final ExportEditor editor;
    final ExportMainTab tab;

    ConnectionTypeListener(final ExportMainTab tab,
                           final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent evt) {

        // Index 0 is "Server", as set up in ExportMainTab, so any other index, including no
        // selection, means directory export.
        tab.editor.job.setExportToServer(tab.connectionTypeCombo.
                getSelectionIndex() == 0);

        if (tab.editor.targetConnection != null) {
            tab.editor.job.setTargetConnectionId(tab.editor.targetConnection.getDescriptor().getId());
        }
        tab.updateTargetEditing();
        tab.markDirty();
    }
}
