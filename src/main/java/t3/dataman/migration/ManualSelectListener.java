/*
 * Sets the model's manual flag to the opposite of the other radio button's selection and replaces
 * the join conditions with one empty row. It then redraws the controls and notifies the change
 * consumer.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ManualSelectListener extends SelectionAdapter {

    final RelationEditor owner;

    ManualSelectListener(RelationEditor owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.model.manual = !owner.manualButton.getSelection();
        owner.model.resetJoinConditions();

        owner.updateControls(owner.model);
        owner.onChange.accept(owner.model);
    }
}
