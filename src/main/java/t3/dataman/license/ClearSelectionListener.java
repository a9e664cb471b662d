/*
 * Radio-button listener that clears the import page's chosen edition, which stands for "import
 * nothing", when its button becomes checked.
 */
package t3.dataman.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ClearSelectionListener extends SelectionAdapter {
  final Button button;
  final ImportSettingsPage page;

  ClearSelectionListener(ImportSettingsPage page, Button button) {
    super();
    this.page = page;
    this.button = button;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    // SWT sends selection events to the radio that loses the check as well as the one that gains
    // it, so only the gaining button may clear the choice.
    if(button.getSelection()) {
      page.setSelectedEdition(null);
    }
  }
}
