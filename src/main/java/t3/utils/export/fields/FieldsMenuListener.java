/*
 * Updates the field list's context menu each time it opens, enabling its items from the current
 * selection and setting the tick item's label.
 */
package t3.utils.export.fields;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ActionMenuItem;

class FieldsMenuListener extends MenuAdapter {

    final ActionMenuItem addItem;
    final ActionMenuItem moveUpItem;
    final ActionMenuItem moveDownItem;
    final FieldSelectionPanel panel;
    final ActionMenuItem tickItem;

    FieldsMenuListener(FieldSelectionPanel panel, ActionMenuItem addItem, ActionMenuItem moveUpItem, ActionMenuItem moveDownItem, ActionMenuItem tickItem) {
        this.panel = panel;
        this.addItem = addItem;
        this.moveUpItem = moveUpItem;
        this.moveDownItem = moveDownItem;
        this.tickItem = tickItem;
    }

    @Override
    public void menuShown(MenuEvent e) {
        IStructuredSelection selection=panel.table.getStructuredSelection();
        // With nothing selected, every item including tick is disabled.
        if (selection.isEmpty()) {
            addItem.setEnabled(false);
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
            tickItem.setEnabled(false);
        } else {
            ExportField first=(ExportField) selection.getFirstElement();
            // addItem is enabled only when allSelectedRemovable returns true.
            addItem.setEnabled(panel.allSelectedRemovable());
            // The move checks use the first selected element's index plus the selection size,
            // treating the selection as one block; e.g. 5 entries, first at index 3, 2 selected: 3
            // + 2 is not below 5, so move down is disabled.
            moveUpItem.setEnabled(panel.entries.indexOf(first)>0);
            moveDownItem.setEnabled(panel.entries.indexOf(first)+selection.size()<panel.entries.size());
            tickItem.setEnabled(true);
            // The label names the action ToggleTickListener will take: untick when every selected
            // row is ticked, tick otherwise.
            if (panel.allSelectedChecked()) {
                tickItem.setText("Untick selected fields");
            } else {
                tickItem.setText("Tick selected fields");
            }
        }
    }

}
