/*
 * Rebuilds the id editor of a DbRefEditorDialog each time the user picks a type in its combo, by
 * calling refreshValueEditor.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TypeSelectionListener extends SelectionAdapter {
    
    final DbRefEditorDialog dialog;
    
    TypeSelectionListener(DbRefEditorDialog dialog) {
        this.dialog = dialog;
        
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.refreshValueEditor();
    }
}
