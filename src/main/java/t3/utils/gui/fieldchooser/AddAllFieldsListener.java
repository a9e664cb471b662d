/*
 * Builds a fresh pop-up menu under the ">>" button on each click, with one item for the document's
 * top-level fields and one for all fields including nested ones.
 */
package t3.utils.gui.fieldchooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.ActionMenuItem;

/**
 * Handles the ">>" button: a menu below it adds all top-level fields of the document, or all its
 * fields with the nested ones.
 */
class AddAllFieldsListener extends SelectionAdapter {

  final FieldChooserDialog dialog;
  final Button button;
  private Menu menu;

  AddAllFieldsListener(FieldChooserDialog dialog, Button button) {
    this.dialog = dialog;
    this.button = button;
  }

  public void widgetSelected(SelectionEvent e) {
    // With no document loaded there is nothing to add, so the click does nothing.
    if (dialog.document == null) {
      return;
    }
    // The menu from an earlier click is disposed so that clicks do not pile up menus.
    if (menu != null && !menu.isDisposed()) {
      menu.dispose();
    }
    menu = new Menu(button.getShell(), SWT.POP_UP);
    ActionMenuItem.create("Add All Top-Level Fields", menu, event -> dialog.addAllFields());
    ActionMenuItem.create("Add All Fields Including Nested Ones", menu, event -> dialog.addDocumentFields(true));
    Rectangle bounds = button.getBounds();
    // Bounds are relative to the parent, so converting through it gives the button's bottom-left
    // corner on screen: at (10, 5) and 25 high, that is parent point (10, 30).
    Point location = button.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
    menu.setLocation(location);
    menu.setVisible(true);
  }
}
