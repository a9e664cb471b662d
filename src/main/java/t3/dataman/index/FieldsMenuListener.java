/*
 * Builds the context menu of a table anew each time it opens, with Add, Remove, Move Up and Move
 * Down items wired to the listeners it was given. The noun fills the labels, so "Weight" gives
 * "Add Weight(s)..." and "Remove Weight".
 */
package t3.dataman.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;

// Fills the context menu of the fields table each time it is shown, with the actions of its buttons;
// the weights table's menu extends it
class FieldsMenuListener extends MenuAdapter {

    final Menu menu;
    final Table table;
    final String noun;
    final SelectionListener add;
    final SelectionListener remove;
    final SelectionListener up;
    final SelectionListener down;

    FieldsMenuListener(IndexEditor owner, Menu menu) {
        // The fields table's menu uses its own listeners; the general constructor lets another
        // table reuse the same layout.
        this(menu, owner.fieldsTable, "Field", new AddFieldListener(owner), new RemoveFieldListener(owner),
                new MoveFieldUpListener(owner), new MoveFieldDownListener(owner));
    }

    FieldsMenuListener(Menu menu, Table table, String noun, SelectionListener add, SelectionListener remove,
            SelectionListener up, SelectionListener down) {
        this.menu = menu;
        this.table = table;
        this.noun = noun;
        this.add = add;
        this.remove = remove;
        this.up = up;
        this.down = down;
    }

    @Override
    public void menuShown(MenuEvent event) {
        // Old items are disposed first, otherwise each opening would add another full set.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        boolean enabled = table.isEnabled();
        boolean selected = table.getSelectionCount() > 0;
        item("Add " + noun + "(s)...", enabled, add);
        // Add needs only an enabled table, while the items that act on a row also need a
        // selection.
        item("Remove " + noun, enabled && selected, remove);
        new MenuItem(menu, SWT.SEPARATOR);
        item("Move Up", enabled && selected, up);
        item("Move Down", enabled && selected, down);
    }

    private void item(String text, boolean enabled, SelectionListener action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addSelectionListener(action);
    }
}
