/*
 * Radio-button listener that makes its edition the import page's choice when its button becomes
 * checked.
 */
package t3.dataman.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import app.utils.Edition;

class SelectEditionListener extends SelectionAdapter {
  final Button button;
  final Edition edition;
  final ImportSettingsPage page;

  SelectEditionListener(ImportSettingsPage page, Button button, Edition edition) {
    super();
    this.page = page;
    this.button = button;
    this.edition = edition;
  }

  @Override
  public void widgetSelected(SelectionEvent se) {
    // Radio groups also fire for the button losing its check, so only the newly checked button
    // sets the edition.
    if(button.getSelection()) {
      page.setSelectedEdition(edition);
    }
  }
}
