/*
 * Routes the preview dialog's header close button to the view model, asking the model to close
 * rather than disposing the shell directly.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseButtonListener extends SelectionAdapter {

    final QueryPreviewDialog owner;

    CloseButtonListener(QueryPreviewDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.model.close();
    }
}
