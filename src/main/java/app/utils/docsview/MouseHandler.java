package app.utils.docsview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class MouseHandler extends MouseAdapter {

  final DocsView owner;

  final EditorActions actions;

  MouseHandler(DocsView owner, EditorActions actions) {
    this.owner = owner;
    this.actions = actions;
  }

  /**
   * Every mouse button reports a selection change first. The caret moves only on a right click
   * with no current selection, so an existing selection survives opening the context menu.
   */
  public void mouseDown(MouseEvent e) {
    actions.selectionChanged();
    if (e.button == 3) { // Right mouse button only
      Point range = owner.editor.getViewer().getSelectedRange();
      if (range.y == 0) {
        // Only adjust caret, if there is currently no other selection (to preserve current
        // selection).
        owner.adjustCaret(e.x, e.y, false); // owner takes care of placing caret at the cursor
                                            // position
      }
    }
  }
}
