/*
 * Apply-button handler that, on each click, stores the colour page's current slot colours and
 * field types through its performOk.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyColorsListener extends SelectionAdapter {

  final ColorSettingsPage page;

  ApplyColorsListener(ColorSettingsPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    page.performOk();
  }
}
