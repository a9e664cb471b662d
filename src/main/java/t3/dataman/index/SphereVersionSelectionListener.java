/*
 * Maps the 2dsphere version combo onto the index's sphere version setting.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for the 2dsphere index version combo box - 0=default/omit, 1,2,3 = explicit version
class SphereVersionSelectionListener extends SelectionAdapter {

    final IndexEditor owner;

    SphereVersionSelectionListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        int sel = owner.sphereVersionCombo.getSelectionIndex();
        // An index of -1, which means nothing is selected, or one above 3 also stores null, the
        // same as the default entry.
        owner.index.setSphereIndexVersion(sel >= 1 && sel <= 3 ? Integer.valueOf(sel) : null);
    }
}
