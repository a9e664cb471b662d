/*
 * Shows the editor's stages whenever the control this listener is attached to gains focus.
 */
package t3.dataman.index;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

// Focus listener for an index editor control
class IndexNameFocusListener extends FocusAdapter {

    final IndexEditor owner;

    IndexNameFocusListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent event) {

        owner.showStages();
    }
}
