package t3.dataman.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

// Fills the context menu of the weights table each time it is shown, with the actions of its buttons
class WeightsMenuListener extends MenuAdapter {

    final IndexEditor owner;
    final Menu menu;

    WeightsMenuListener(IndexEditor owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        boolean enabled = owner.weightsTable.isEnabled();
        boolean selected = owner.weightsTable.getSelectionCount() > 0;
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add Weight(s)...");
        add.setEnabled(enabled);
        add.addSelectionListener(new AddWeightListener(owner));
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove Weight");
        remove.setEnabled(enabled && selected);
        remove.addSelectionListener(new RemoveWeightListener(owner));
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem up = new MenuItem(menu, SWT.PUSH);
        up.setText("Move Up");
        up.setEnabled(enabled && selected);
        up.addSelectionListener(new MoveWeightUpListener(owner));
        MenuItem down = new MenuItem(menu, SWT.PUSH);
        down.setText("Move Down");
        down.setEnabled(enabled && selected);
        down.addSelectionListener(new IndexDataRemoveListener(owner));
    }
}
