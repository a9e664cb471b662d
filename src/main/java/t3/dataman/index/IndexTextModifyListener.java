package t3.dataman.index;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Listener for the upper bound text field - stores a number, or the raw text if it is not a number
class IndexTextModifyListener implements ModifyListener {

    final IndexEditor owner;

    IndexTextModifyListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void modifyText(ModifyEvent event) {

        if (!owner.upperBoundText.getText().isEmpty()) {

            try {

                // "42" is stored as the integer 42, while "4.5" or other text is stored as the raw
                // string; empty text clears the bound.
                owner.index.setMax(Integer.parseInt(owner.upperBoundText.getText()));
            }
            catch (NumberFormatException nfx) {

                owner.index.setMax(owner.upperBoundText.getText());
            }
        }
        else {

            owner.index.setMax(null);
        }
    }
}
