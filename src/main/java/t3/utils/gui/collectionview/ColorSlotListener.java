/*
 * Swaps type choices between colour slots when a combo changes, then records the result on the
 * page.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ColorSlotListener extends SelectionAdapter {

  final int slotIndex;
  final ColorSettingsPage page;

  ColorSlotListener(ColorSettingsPage page, int slotIndex) {
    this.page = page;
    this.slotIndex = slotIndex;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    int value = page.slotCombos[slotIndex].getSelectionIndex();

    // another slot showing the same type takes over this slot's previous type
    if (value > 0) {
      // values[slotIndex] still holds the old choice here, because it is updated only after the
      // loop: if slot 0 held 3 and slot 2 held 5, picking 5 in slot 0 sets slot 2 to 3. Index 0
      // skips this swap.
      for (int i = 0; i < 6; i++) {
        int slotValue = page.slotCombos[i].getSelectionIndex();
        if (i != slotIndex && slotValue == value) {
          page.slotCombos[i].select(page.values[slotIndex]);
          page.updateSlotValue(i);
        }
      }
    }
    page.updateSlotValue(slotIndex);
  }
}
