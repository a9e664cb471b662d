/*
 * Enables or disables the telemetry page's dependent control on each selection event, following
 * whether the selected checkbox is currently checked.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableWhenSelectedListener extends SelectionAdapter {

  final TelemetryPage page;

  EnableWhenSelectedListener(TelemetryPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    super.widgetSelected(e);
    page.dependentControl.setEnabled(page.selectedCheckbox.getSelection());
  }
}
