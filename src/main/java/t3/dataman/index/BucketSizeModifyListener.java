package t3.dataman.index;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Listener for the geoHaystack bucket size text field - stores a number, or the raw text if it is not a number
class BucketSizeModifyListener implements ModifyListener {

    final IndexEditor owner;

    BucketSizeModifyListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        String text = owner.bucketSizeText.getText();
        if (text.isEmpty()) {
            owner.index.setBucketSize(null);
            return;
        }
        try {
            owner.index.setBucketSize(Integer.parseInt(text));
        } catch (NumberFormatException nfx) {
            owner.index.setBucketSize(text);
        }
    }
}
