/*
 * When the threads text field loses focus, passes it to RangeValidator together with the stored
 * background-operation limit and the bounds 1 and 25.
 */
package t3.utils.gui.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.settings.AppSettings;
import t3.utils.validation.RangeValidator;

class ThreadsFocusListener extends FocusAdapter {

  final BackgroundPage page;

  ThreadsFocusListener(BackgroundPage page) {
    this.page = page;
  }

  @Override
  public void focusLost(FocusEvent e) {
    RangeValidator.validate(page.threadsText, AppSettings.getInstance().getMaxBackgroundOperations(), 1, 25);
  }
}
