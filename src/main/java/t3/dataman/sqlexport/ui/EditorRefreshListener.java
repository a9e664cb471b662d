/*
 * Marks the editor dirty on each selection from the widget it is attached to; the event itself is
 * not read.
 */
package t3.dataman.sqlexport.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditorRefreshListener extends SelectionAdapter {

    final ExportEditor editor;

    EditorRefreshListener(final ExportEditor editor) {

        this.editor = editor;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {

        editor.markDirty();
    }
}
