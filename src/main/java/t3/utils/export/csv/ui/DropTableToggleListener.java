/*
 * Stores the DROP TABLE checkbox state in the SQL options, then refreshes the page's preview and
 * runs its apply callback.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DropTableToggleListener extends SelectionAdapter
{
  final SqlExportPage page;

  DropTableToggleListener( SqlExportPage page )
  {
    super();
    this.page = page;
  }

  @Override
  public void widgetSelected( SelectionEvent me )
  {
    page.sqlSettings.getSqlOptions().useDropTableStmt = page.dropTableCheck.getSelection();
    page.refreshPreview();
    page.onApply.run();
  }
}
