package t3.dataman.index;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Listener for the 2d bit precision text field - stores a number, or the raw text if it is not a number
class BitPrecisionModifyListener implements ModifyListener {

    final IndexEditor owner;

    BitPrecisionModifyListener(IndexEditor owner) {
        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        String text = owner.bitPrecisionText.getText();
        if (text.isEmpty()) {
            owner.index.setBits(null);
            return;
        }
        try {
            owner.index.setBits(Integer.parseInt(text));
        } catch (NumberFormatException nfx) {
            owner.index.setBits(text);
        }
    }
}
