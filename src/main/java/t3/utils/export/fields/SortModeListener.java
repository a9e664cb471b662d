/*
 * On each selection event, passes selectSortOrder the SortMode whose constant name equals the
 * owner's sortCombo text; text matching no constant makes valueOf throw.
 */
package t3.utils.export.fields;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.tableview.SortMode;

class SortModeListener extends SelectionAdapter {
  final FieldSelectionPanel2 owner;

  /**
   * Create object handling sort mode selection.
   */
  SortModeListener(FieldSelectionPanel2 owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent event) {
    owner.selectSortOrder(SortMode.valueOf(owner.sortCombo.getText()));
  }
}
