/*
 * Handles the add button of the relation editor: each press appends a condition with both columns
 * null to the shared model list, redraws the controls so the new row appears, and passes the model
 * to the change consumer.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.migration.JoinCondition;

class AddConditionListener extends SelectionAdapter {

    final RelationEditor owner;

    AddConditionListener(RelationEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        JoinCondition condition = new JoinCondition(null, null);

        owner.model.joinConditions.add(condition);
        owner.updateControls(owner.model);

        owner.onChange.accept(owner.model);
    }
}
