/*
 * On each selection event, enables the telemetry page's linked control exactly when the linked
 * checkbox is checked, and disables it otherwise.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableLinkedSelectionListener extends SelectionAdapter {

  final TelemetryPage page;

  EnableLinkedSelectionListener(TelemetryPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    page.linkedControl.setEnabled(page.linkedCheckbox.getSelection());
  }
}
