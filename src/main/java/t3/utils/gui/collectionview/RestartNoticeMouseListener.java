/*
 * Makes a restart-notice label behave like part of its check box: releasing the mouse on the label
 * flips the box and fires a selection event.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Toggles the given button when its restart notice is clicked.
 */
class RestartNoticeMouseListener extends MouseAdapter {
    final Button button;
    final CollectionViewPreferencesPage owner;

    RestartNoticeMouseListener(CollectionViewPreferencesPage owner, final Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        super.mouseUp(e);
        button.setSelection(!button.getSelection());
        // SWT's setSelection fires no events, so the Selection notification is sent by hand.
        // Listeners such as RichContentListener then react just as they would to a direct click.
        button.notifyListeners(SWT.Selection, null);
    }
}
