package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabType;

/**
 * Focus on the skip box activates the panel, like focus on the query box.
 */
class SkipFocusListener extends FocusAdapter {
    final CollectionViewQueryPanel owner;

    SkipFocusListener(CollectionViewQueryPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {
        owner.activate();
        owner.activeTab = TabType.TOP_LEVEL_TAB;
    }
}
