/*
 * Sets the index's default language from the language combo: the first entry clears it, and any
 * other entry is stored lower-cased, so English becomes english.
 */
package t3.dataman.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// Listener for language combo - updates index definition
class IndexCollationListener extends SelectionAdapter {

    final IndexEditor owner;

    IndexCollationListener(IndexEditor owner) {

        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {

        if (owner.languageCombo.getSelectionIndex() == 0) {

            owner.index.setDefaultLanguage(null);
        }
        else {

            owner.index.setDefaultLanguage(owner.languageCombo.getText().toLowerCase());
        }
    }
}
