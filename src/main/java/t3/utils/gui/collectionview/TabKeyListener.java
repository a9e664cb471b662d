/*
 * Lets the preferences dialog change tabs from the keyboard by forwarding page traversals to the
 * dialog's tabFolder field, which must exist before a key arrives.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TabKeyListener extends KeyAdapter {

    final PreferencesDialog owner;

    TabKeyListener(final PreferencesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // MOD1+Tab moves to the next tab, MOD1+MOD2+Tab to the previous one
        if ((e.stateMask & SWT.MOD1) != 0 && e.keyCode == SWT.TAB && (e.stateMask & SWT.MOD3) == 0) {
            // MOD3 presses were already excluded, so MOD2 alone decides the direction.
            if ((e.stateMask & SWT.MOD2) == 0) {
                owner.tabFolder.traverse(SWT.TRAVERSE_PAGE_NEXT);
            } else {
                owner.tabFolder.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
            }
        }
    }
}
