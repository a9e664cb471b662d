/*
 * Handles selection of the memory radio button for its PathSelectorComposite owner: a selected
 * button switches the owner to memory output, and a cleared one switches it back to file output.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class InMemoryListener extends SelectionAdapter {
  final PathSelectorComposite owner;

  /**
   * Create object handling toggle exportToMemory event.
   */
  InMemoryListener(PathSelectorComposite owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    if (((Button) event.widget).getSelection()) {
      owner.selectMemory();
    } else {
      owner.selectFile();
    }
  }
}
