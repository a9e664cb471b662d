package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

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
    owner.selectMemory();
  }
}
