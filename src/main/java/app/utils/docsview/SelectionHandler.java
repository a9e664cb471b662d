/*
 * Forwards every selection event from the JSON text widget to EditorActions.selectionChanged,
 * ignoring the event's details.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionHandler extends SelectionAdapter {

  final DocsView owner;
  final EditorActions actions;

  SelectionHandler(DocsView owner, EditorActions actions) {
    this.owner = owner;
    this.actions = actions;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    actions.selectionChanged();
  }
}
