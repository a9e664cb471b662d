/*
 * Per-slot swatch button handler: opens the system colour dialog over the parent's shell and,
 * unless the user cancels, records the picked colour in the page's slot arrays.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;

import app.utils.ColorUtils;

class ColorPickListener extends SelectionAdapter {

  final Composite parent;
  final int slotIndex;
  final ColorSettingsPage page;

  ColorPickListener(ColorSettingsPage page, Composite parent, int slotIndex) {
    this.page = page;
    this.parent = parent;
    this.slotIndex = slotIndex;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {

    ColorDialog dialog = new ColorDialog(parent.getShell());
    RGB rgb = dialog.open();
    // ColorDialog.open returns null on cancel, which leaves the slot's stored colour and swatch
    // untouched.
    if (rgb != null) {
      // The packed int goes into slotColors so that performOk saves it, and the swatch background
      // is repainted to match.
      int color = ColorUtils.rgbToInt(rgb.red, rgb.green, rgb.blue);
      page.slotColors[slotIndex] = color;
      page.slotSwatches[slotIndex].setBackground(ColorUtils.getColor(parent.getDisplay(), color));
    }
  }
}
