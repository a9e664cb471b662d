package t3.dataman.license;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Mouse-up handler that makes the theme page's dark radio the checked, focused one and unchecks
 * the light radio.
 */
class SelectSecondOptionListener extends MouseAdapter {
  final ThemePage owner;

  SelectSecondOptionListener(ThemePage owner) {
    super();
    this.owner = owner;
  }

  @Override
  public void mouseUp(MouseEvent me) {
    // Setting a radio in code leaves its group mates alone, so the light button is unchecked here
    // before the dark one is checked.
    owner.lightThemeButton.setSelection(false);
    owner.darkThemeButton.setSelection(true);
    owner.darkThemeButton.setFocus();
  }
}
