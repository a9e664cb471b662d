/*
 * Enter or keypad Enter in the search control calls searchFrom with the search field and 0. The
 * down arrow opens the query dialog, seeded with the query box's current text. All other keys are
 * ignored.
 */
package t3.utils.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyListener extends KeyAdapter {

	final CollectionViewQueryPanel owner;

    SearchKeyListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            owner.searchFrom(owner.searchField, 0);
        } else if (e.keyCode == SWT.ARROW_DOWN) {
            final String query = owner.queryBox.getText();
            owner.openQueryDialog(query);
        }
    }

}
