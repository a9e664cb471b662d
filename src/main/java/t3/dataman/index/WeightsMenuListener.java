package t3.dataman.index;

import org.eclipse.swt.widgets.Menu;

// Fills the context menu of the weights table each time it is shown, with the actions of its buttons
class WeightsMenuListener extends FieldsMenuListener {

    WeightsMenuListener(IndexEditor owner, Menu menu) {
        super(menu, owner.weightsTable, "Weight", new AddWeightListener(owner), new RemoveWeightListener(owner),
                new MoveWeightUpListener(owner), new IndexDataRemoveListener(owner));
    }
}
