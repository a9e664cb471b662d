/*
 * Keeps the index's expire-after seconds in step with the expire checkbox and its seconds field.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for expire after option checkbox
class ExpireAfterListener extends SelectionAdapter {

    final IndexEditor owner;

    ExpireAfterListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        // When checked, the field is enabled and parsed; text that isn't a whole number, such as
        // an empty field or 1.5, clears the setting instead of failing.
        if (owner.expireButton.getSelection()) {

            owner.expireSecondsText.setEnabled(true);

            try {

                long secondsLong = Long.parseLong(owner.expireSecondsText.getText());

                owner.index.setExpireAfterSeconds(secondsLong);
            }
            catch (NumberFormatException nfx) {

                owner.index.setExpireAfterSeconds((Long) null);
            }
        }
        else {

            // When unchecked, the field is disabled and the option removed.
            owner.expireSecondsText.setEnabled(false);

            owner.index.setExpireAfterSeconds((Long) null);
        }
    }
}
