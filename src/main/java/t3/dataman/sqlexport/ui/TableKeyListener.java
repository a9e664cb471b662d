/*
 * Keyboard shortcuts for the export unit table: Delete removes the selected units through the
 * editor, and the platform's primary modifier with A selects every row.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;

class TableKeyListener extends KeyAdapter {

    final ExportEditor editor;
    final Table table;
    final ExportMainTab tab;

    TableKeyListener(final ExportMainTab tab,
                     final ExportEditor editor,
                     final Table table) {
        this.tab = tab;
        this.editor = editor;
        this.table = table;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // The modifier is tested as a bit in stateMask, so other held modifiers, such as Shift,
        // still count.
        if (e.keyCode == SWT.DEL)
            tab.editor.removeSelectedUnits();
        else if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a')
            table.selectAll();
    }
}
