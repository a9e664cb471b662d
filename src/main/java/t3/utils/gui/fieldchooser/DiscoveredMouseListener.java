package t3.utils.gui.fieldchooser;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A double-click in the discovered tree adds the clicked field to the chosen list.
 */
class DiscoveredMouseListener extends MouseAdapter {

  final FieldChooserDialog dialog;

  DiscoveredMouseListener(FieldChooserDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    dialog.addSelectedFields();
  }
}
