package t3.dataman.index;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Listener for text changes - enables revert button when the index was changed
class IndexEnableModifyListener implements ModifyListener {

    final IndexEditor owner;

    IndexEnableModifyListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent e) {

        // Also disables revert again once edits bring the index back to its unchanged state.
        owner.revertButton.setEnabled(owner.isDirty());
    }
}
