package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the limit box runs the query from its first page.
 */
class LimitKeyListener extends KeyAdapter {
    final CollectionViewQueryPanel owner;

    LimitKeyListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            owner.searchFrom(owner.searchField, 0);
        }
    }
}
