package t3.compare.dialog;

import org.eclipse.swt.widgets.Menu;

/**
 * Builds the context menu of the ignored fields table each time it opens: Add, and Remove for a
 * selection.
 */
class IgnoredMenuListener extends CompareMenuListener {

    IgnoredMenuListener(CompareDialog dialog, Menu menu) {
        super(menu, dialog.ignoredTable, dialog::addIgnoredField, dialog::removeIgnoredFields);
    }
}
