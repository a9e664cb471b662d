/*
 * Shows a fixed information dialog, on the tab's shell, that lists the steps of setting up a
 * MongoDB to SQL migration. The tab and editor are stored by the constructor; only the tab is
 * used, for its shell, when the link is selected.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.fieldchooser.DialogUtils;

/**
 * Shows the steps of setting up a MongoDB to SQL migration.
 */
class HelpLinkListener extends SelectionAdapter {

    final ExportMainTab tab;
    final ExportEditor editor;

    HelpLinkListener(final ExportMainTab tab, final ExportEditor editor) {
        this.tab = tab;
        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        // The text is one string whose five numbered steps are split by newlines, so the dialog
        // shows one step per line.
        DialogUtils.openInformation(tab.getShell(), "How to set up the migration",
                "1. Choose the MongoDB source connection.\n"
                        + "2. Choose the target: an SQL server connection, or a directory and the SQL type of the files.\n"
                        + "3. Add export units: each collection becomes a table, and each of its arrays a table of its own.\n"
                        + "4. Edit the mappings to rename tables and columns, change their types or leave columns out.\n"
                        + "5. Run the migration, or save it as a task.");
    }
}
