package t3.dataman.license;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse-up handler that makes the theme page's light radio the checked, focused one and unchecks
 * the dark radio.
 */
class SelectFirstOptionListener extends MouseAdapter {
  final ThemePage owner;

  SelectFirstOptionListener(ThemePage owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void mouseUp(MouseEvent me) {
    // setSelection on a radio does not uncheck its siblings, so both buttons are set here
    // explicitly.
    owner.darkThemeButton.setSelection(false);
    owner.lightThemeButton.setSelection(true);
    owner.lightThemeButton.setFocus();
  }
}
