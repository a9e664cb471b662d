/*
 * Copies the auto-increment checkbox into the SQL options' useAutoPrimaryKey flag on every toggle,
 * then refreshes the page's preview and runs its apply callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AutoIncrementToggleListener extends SelectionAdapter
{

  final SqlExportPage page;

  AutoIncrementToggleListener( SqlExportPage page )
  {
    super();
    this.page = page;
  }

  @Override
  public void widgetSelected( SelectionEvent me )
  {
    page.sqlSettings.getSqlOptions().useAutoPrimaryKey = page.autoIncrementCheck.getSelection();
    page.refreshPreview();
    page.onApply.run();
  }
}
