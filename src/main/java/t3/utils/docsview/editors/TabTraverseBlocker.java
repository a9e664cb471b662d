/*
 * Vetoes the Return traversal, which would otherwise press the dialog's default OK button, unless
 * Ctrl is held; DbRefEditorDialog installs it on its form area.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TabTraverseBlocker implements TraverseListener {
    
    final DbRefEditorDialog dialog;
    
    TabTraverseBlocker(DbRefEditorDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void keyTraversed(TraverseEvent e) {
        if (SWT.TRAVERSE_RETURN == e.detail && (SWT.CTRL & e.stateMask) == 0) {
            e.doit = false;
        }
    }
}
