package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Enter in the projection box runs the query from its first page.
 */
class ProjectionKeyListener extends KeyAdapter {
    final CollectionViewQueryPanel owner;

    ProjectionKeyListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            owner.searchFrom(owner.searchField, 0);
        }
    }
}
