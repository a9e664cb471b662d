/*
 * Handles the CREATE TABLE checkbox, whose state gates the drop-table and auto-increment options
 * in both the SQL options and their widgets, then refreshes the preview and applies.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CreateTableToggleListener extends SelectionAdapter
{

  final SqlExportPage page;

  CreateTableToggleListener( SqlExportPage page )
  {
    super();
    this.page = page;
  }

  @Override
  public void widgetSelected( SelectionEvent me )
  {
    boolean addCreate = page.createTableCheck.getSelection();
    page.sqlSettings.getSqlOptions().useCreateTableStmt = addCreate;
    // Unchecking forces both dependent flags off in the settings but leaves their checkboxes'
    // checked state alone, so checking again restores the flags from those boxes.
    if ( !addCreate )
    {
      page.sqlSettings.getSqlOptions().useDropTableStmt = false;
      page.sqlSettings.getSqlOptions().useAutoPrimaryKey = false;
    }
    else
    {
      page.sqlSettings.getSqlOptions().useDropTableStmt = page.dropTableCheck.getSelection();
      page.sqlSettings.getSqlOptions().useAutoPrimaryKey = page.autoIncrementCheck.getSelection();
    }
    page.dropTableCheck.setEnabled( addCreate );
    page.autoIncrementCheck.setEnabled( addCreate );
    page.refreshPreview();
    page.onApply.run();
  }
}
