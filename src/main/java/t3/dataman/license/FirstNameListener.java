/*
 * Re-checks whether the trial dialog's OK button should be enabled each time the first-name text
 * changes.
 */
package t3.dataman.license;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class FirstNameListener implements ModifyListener {
  final TrialReactivationDialog dialog;

  FirstNameListener(TrialReactivationDialog dialog) {
    super();
    this.dialog = dialog;
  }

  @Override
  public void modifyText(ModifyEvent me) {
    dialog.updateOkButtonState();
  }
}
