/*
 * Removes the rows selected in the join-condition table when the remove button is pressed, using
 * the relation editor's shared removal routine.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveButtonListener extends SelectionAdapter {

    final RelationEditor owner;

    RemoveButtonListener(RelationEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.removeSelectedConditions();
    }
}
