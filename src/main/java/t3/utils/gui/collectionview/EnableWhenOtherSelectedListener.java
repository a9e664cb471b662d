/*
 * Keeps the telemetry page's dependent control enabled only while the other checkbox is checked,
 * re-evaluating this on every selection event it receives.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableWhenOtherSelectedListener extends SelectionAdapter {

  final TelemetryPage page;

  EnableWhenOtherSelectedListener(TelemetryPage page) {
    this.page = page;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    super.widgetSelected(e);
    page.dependentControl.setEnabled(page.otherCheckbox.getSelection());
  }
}
