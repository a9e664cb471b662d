/*
 * Selection handler that reaches the stage tab through the menu listener it was built with and
 * asks that tab to comment the current selection.
 */
package t3.dataman.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommentSelectionListener extends SelectionAdapter {

    final CommentMenuListener owner;

    CommentSelectionListener(CommentMenuListener mimeMenuListener) {
        this.owner = mimeMenuListener;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        owner.parent.commentSelection();

    }
}
