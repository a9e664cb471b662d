/*
 * Key listener that offers each key press, as key code plus modifier mask, to an ActionRegistry.
 * When a shortcut ran, it sets doit to false so SWT does not process the keystroke further; the
 * owner field is stored but not read here.
 */
package t3.dataman.ui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

import app.utils.docsview.ActionRegistry;

class KeyShortcutListener
     extends KeyAdapter {

     final ActionRegistry shortcuts;
     final DataManagerWindow owner;

     KeyShortcutListener(DataManagerWindow owner,ActionRegistry shortcuts) {
        this.owner = owner;
        this.shortcuts = shortcuts;
     }

     @Override
     public void keyPressed(KeyEvent e) {
         boolean actionExecuted = shortcuts.executeShortcut(e.keyCode, e.stateMask);
         if (actionExecuted) e.doit = false;
     }
}
