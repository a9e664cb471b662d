/*
 * When the editor gains focus, shows its stages and marks it as the top-level tab.
 */
package t3.dataman.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.gui.TabLevel;

// Focus listener for the indexes tab
class IndexFocusListener extends FocusAdapter {

    final IndexEditor owner;

    IndexFocusListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {

        owner.showStages();

        this.owner.tabLevel = TabLevel.TOP_LEVEL_TAB;
    }
}
