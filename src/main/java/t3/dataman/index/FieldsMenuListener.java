package t3.dataman.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

// Fills the context menu of the fields table each time it is shown, with the actions of its buttons
class FieldsMenuListener extends MenuAdapter {

    final IndexEditor owner;
    final Menu menu;

    FieldsMenuListener(IndexEditor owner, Menu menu) {
        this.owner = owner;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent event) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        boolean enabled = owner.fieldsTable.isEnabled();
        boolean selected = owner.fieldsTable.getSelectionCount() > 0;
        MenuItem add = new MenuItem(menu, SWT.PUSH);
        add.setText("Add Field(s)...");
        add.setEnabled(enabled);
        add.addSelectionListener(new AddFieldListener(owner));
        MenuItem remove = new MenuItem(menu, SWT.PUSH);
        remove.setText("Remove Field");
        remove.setEnabled(enabled && selected);
        remove.addSelectionListener(new RemoveFieldListener(owner));
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem up = new MenuItem(menu, SWT.PUSH);
        up.setText("Move Up");
        up.setEnabled(enabled && selected);
        up.addSelectionListener(new MoveFieldUpListener(owner));
        MenuItem down = new MenuItem(menu, SWT.PUSH);
        down.setText("Move Down");
        down.setEnabled(enabled && selected);
        down.addSelectionListener(new MoveFieldDownListener(owner));
    }
}
