/*
 * Maps the version combo's selection to the text index version: entries 1 to 3 set that version,
 * while entry 0, or no selection at all (index -1), clears it so the version is left out.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for text index version combo box - updates index definition - 0=default/omit, 1,2,3 = explicit version
class IndexLimitListener extends SelectionAdapter {

    final IndexEditor owner;

    IndexLimitListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        int sel = owner.versionCombo.getSelectionIndex();

        if (sel == 1) {

            owner.index.setTextIndexVersion(1);
        }
        else if (sel == 2) {

            owner.index.setTextIndexVersion(2);
        }
        else if (sel == 3) {

            owner.index.setTextIndexVersion(3);
        }
        else {

            owner.index.setTextIndexVersion((Integer) null);
        }
    }
}
