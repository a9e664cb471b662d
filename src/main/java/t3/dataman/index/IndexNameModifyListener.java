package t3.dataman.index;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Listener for index name text field - updates index object
class IndexNameModifyListener implements ModifyListener {

    final IndexEditor owner;

    IndexNameModifyListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent event) {

        // Runs on every text change, so the index name always matches the field.
        owner.index.setName(owner.nameText.getText());
    }
}
