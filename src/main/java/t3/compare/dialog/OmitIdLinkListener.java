package t3.compare.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The "omitting or ignoring" link of the Match On tab: shows the Compare tab, where '_id' can be
 * ignored.
 */
class OmitIdLinkListener extends SelectionAdapter {
    final CompareDialog dialog;

    OmitIdLinkListener(CompareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.tabFolder.setSelection(1);
    }
}
