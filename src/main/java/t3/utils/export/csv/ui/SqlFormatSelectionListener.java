/*
 * Applies the format chosen in the SQL format combo to the page's options and mapping view,
 * re-derives the table name for it, then refreshes the preview and applies.
 */
package t3.utils.export.csv.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

import db.sqlnosql.SqlFormat;

class SqlFormatSelectionListener extends SelectionAdapter
{

  final Combo combo;
  final SqlExportPage page;

  SqlFormatSelectionListener( SqlExportPage page,
                              Combo combo )
  {
    super();
    this.page = page;
    this.combo = combo;
  }

  @Override
  public void widgetSelected( SelectionEvent me )
  {
    int idx = combo.getSelectionIndex();
    // The index is clamped into the format list, so -1 with no selection becomes 0.
    SqlFormat sqlF = (SqlFormat) SqlFormat.availableExportFormats().get( Math.max( 0, Math.min( SqlFormat.availableExportFormats().size() - 1, idx ) ) );
    page.sqlSettings.getSqlOptions().sqlFormat = sqlF;
    page.mappingView.setSqlFormat( sqlF );
    page.updateTableName();
    page.refreshPreview();
    page.onApply.run();
  }
}
