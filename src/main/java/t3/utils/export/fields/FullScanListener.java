/*
 * Shows the scan panel and lays out the container at once, then starts a scan over all documents
 * through startFullScan.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FullScanListener extends SelectionAdapter {
  final FieldSelectionPanel2 owner;

  FullScanListener(FieldSelectionPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.stackLayout.topControl = owner.scanPanel;
    owner.container.layout();
    owner.startFullScan();
  }
}
