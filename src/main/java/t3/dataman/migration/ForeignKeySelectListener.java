/*
 * Copies the foreign-key radio button's selection into the model's manual flag. SWT radio buttons
 * also fire when deselected, which is why the state is read from the button. When the flag turns
 * on and the combo already has a key chosen, that key's tables and conditions are loaded into the
 * model. The controls are then redrawn and the change consumer is notified.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.sqlnosql.jdbc.ForeignKey;

class ForeignKeySelectListener extends SelectionAdapter {

    final RelationEditor owner;
    final RelationContext context;

    ForeignKeySelectListener(RelationEditor owner, RelationContext context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        owner.model.manual = owner.foreignKeyButton.getSelection();

        if (owner.model.manual && owner.foreignKeyCombo != null && owner.foreignKeyCombo.getSelectedItem() != null) {
            owner.model.selectForeignKey(context, (ForeignKey) owner.foreignKeyCombo.getSelectedItem());
        }

        owner.updateControls(owner.model);
        owner.onChange.accept(owner.model);
    }
}
