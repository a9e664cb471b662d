/*
 * Clears the stored dialog settings and sets the trialNeverAsk flag of the "TrialSettings"
 * sub-store to false. This takes effect on the click, whether or not performOk runs.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.settings.AppSettings;
import t3.utils.settings.PropertyStoreFactory;
import t3.utils.settings.ManagedPropertyStore;

class ResetDialogsListener extends SelectionAdapter {
    final CollectionViewPreferencesPage owner;

    ResetDialogsListener(CollectionViewPreferencesPage owner) {
        this.owner = owner;
    }

    @SuppressWarnings("nls")
    @Override
    public void widgetSelected(SelectionEvent e) {
        AppSettings.get().getDialogSettings().reset();
        ManagedPropertyStore ms = PropertyStoreFactory.instance().subStore("TrialSettings");
        // The flag is set to false and then written out with write(), so the change is saved in
        // the same click.
        ms.setProperty("trialNeverAsk", Boolean.valueOf(false));
        ms.write();
    }
}
