/*
 * Passes key presses in the JSON text to the view's ActionRegistry along with a freshly built menu
 * state; a handled key has doit cleared, so the widget does not also process it.
 */
package app.utils.docsview;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class KeyHandler extends KeyAdapter {

  final DocsView owner;
  final ActionRegistry bindings;

  KeyHandler(DocsView owner, ActionRegistry bindings) {
    this.owner = owner;
    this.bindings = bindings;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    if (bindings.handle(e.keyCode, e.stateMask, owner.buildMenuState())) {
      e.doit = false;
    }
  }
}
