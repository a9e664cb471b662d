/*
 * Keeps the editor in step with the target server connection box. On connect it updates the
 * editor's target connection, on disconnect it closes it, and each time it rechecks how the target
 * column can be edited.
 */
package t3.dataman.sqlexport.ui;

import t3.utils.export.server.ServerConnectionListener;

class ExportListener implements ServerConnectionListener {

    final ExportEditor editor;
    final ExportMainTab tab;

    ExportListener(final ExportMainTab tab, final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public void onConnected() {

        tab.editor.updateTargetConnection();
        tab.updateTargetEditing();
    }

    @Override
    public void onDisconnected() {

        tab.editor.closeTargetConnection(true);
        tab.updateTargetEditing();
    }
}
