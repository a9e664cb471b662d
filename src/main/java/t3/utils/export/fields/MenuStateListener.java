/*
 * Sets the context menu's item states each time it opens from the current selection: remove needs
 * every selected entry to be custom, move up needs the first selected entry below the top of
 * entries, move down needs a block of the selection's size starting there to end above the last
 * entry, and tick and untick need any selection. The items arrive in the constructor as remove,
 * move up, move down, tick and untick, and unlike updateButtonStates the editing flag is not
 * consulted.
 */
package t3.utils.export.fields;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ActionMenuItem;

class MenuStateListener extends MenuAdapter {
    final ActionMenuItem removeItem;
    final ActionMenuItem moveUpItem;
    final ActionMenuItem moveDownItem;
    final ActionMenuItem tickItem;
    final ActionMenuItem unTickItem;
    final ColumnMappingPanel owner;

    MenuStateListener(ColumnMappingPanel exportDialog1,
                      ActionMenuItem m1, ActionMenuItem m2, ActionMenuItem m3, ActionMenuItem m4, ActionMenuItem m5) {
        owner = exportDialog1;
        removeItem = m1;
        moveUpItem = m2;
        moveDownItem = m3;
        tickItem = m4;
        unTickItem = m5;
    }

    @Override
    public void menuShown(MenuEvent menuEvent) {
        boolean allCustom = true;
        IStructuredSelection selection = owner.viewer.getStructuredSelection();
        Iterator<ColumnEntry> iter = selection.iterator();
        // With nothing selected every item is disabled.
        if (!selection.isEmpty()) {
            while (iter.hasNext()) {
                if (!iter.next().custom) {
                    allCustom = false;
                    break;
                }
            }
            ColumnEntry topEntry = (ColumnEntry) selection.getFirstElement();
            removeItem.setEnabled(allCustom);
            moveUpItem.setEnabled(owner.entries.indexOf(topEntry) > 0);
            moveDownItem.setEnabled(owner.entries.indexOf(topEntry)
                    + selection.size() < owner.entries.size());
            tickItem.setEnabled(true);
            unTickItem.setEnabled(true);
        } else {
            removeItem.setEnabled(false);
            moveUpItem.setEnabled(false);
            moveDownItem.setEnabled(false);
            tickItem.setEnabled(false);
            unTickItem.setEnabled(false);
        }
    }
}
