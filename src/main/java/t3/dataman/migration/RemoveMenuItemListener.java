/*
 * Removes the rows selected in the join-condition table when the context-menu item is chosen,
 * using the relation editor's shared removal routine.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMenuItemListener extends SelectionAdapter {

    final RelationEditor owner;

    RemoveMenuItemListener(RelationEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.removeSelectedConditions();
    }
}
