package t3.compare.dialog;

import org.eclipse.swt.widgets.Menu;

/**
 * Builds the context menu of the match fields table each time it opens: Add, and Remove for a
 * selection.
 */
class MatchMenuListener extends CompareMenuListener {

    MatchMenuListener(CompareDialog dialog, Menu menu) {
        super(menu, dialog.matchTable, dialog::addMatchField, dialog::removeMatchFields);
    }
}
