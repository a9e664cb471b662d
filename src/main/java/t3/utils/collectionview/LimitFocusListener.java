package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabType;

/**
 * Focus on the limit box activates the panel, like focus on the query box.
 */
class LimitFocusListener extends FocusAdapter {
    final CollectionViewQueryPanel owner;

    LimitFocusListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.activate();
        owner.activeTab = TabType.TOP_LEVEL_TAB;
    }
}
