/*
 * Switches the scan panel's status text to a stopping message and tells the shared scanner to
 * stop. The stop button is then disabled until the next scan result re-enables it.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.source.SchemaScanner;

class StopScanListener extends SelectionAdapter {
  final FieldSelectionPanel2 owner;

  StopScanListener(FieldSelectionPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.scanLabel.setText("Fieldwise is stopping the scan...");
    owner.scanLabel.requestLayout();
    SchemaScanner.getInstance().stop();
    // Disabling prevents repeated stop requests while the scan winds down.
    owner.stopButton.setEnabled(false);
  }
}
