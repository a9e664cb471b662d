/*
 * Column label provider showing the source table's dotted name, or empty text when the unit's
 * source has no table identifier. When the tab's schema cache records a load error for that table,
 * the text is drawn in the system red and gets a not-found tooltip; otherwise color and tooltip
 * fall back to the superclass, so excluded units stay gray.
 */
package t3.dataman.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

import db.sqlnosql.TableIdentifier;
import t3.utils.migration.ImportUnit;

/**
 * Displays the source SQL table of the import unit
 */
class SqlNameLabelProvider extends GreyedLabelProvider
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;

  SqlNameLabelProvider(OverviewPanel owner, SqlMigrationTab parent)
  {
    super(owner);
    this.owner = owner;
    this.parent = parent;
  }

  @Override
  public String getText(Object element)
  {
    TableIdentifier tid = getTableId(
        (ImportUnit) element);
    return tid == null 
        ? ""
        : tid.toDottedString();
  }
  
  @Override
  public Color getForeground(Object element)
  {
    TableIdentifier tid = getTableId((ImportUnit) element);
    // A null schema cache means no error can be flagged, so the superclass color applies.
    if (tid != null 
        && owner.tab.schemaCache != null
        && owner.tab.schemaCache.hasLoadError(tid))
    {
      return owner.getDisplay().getSystemColor(SWT.COLOR_RED);
    }
    return super.getForeground(element);
  }
  
  @Override
  public String getToolTipText(Object element)
  {
    TableIdentifier tid = getTableId((ImportUnit) element);
    if (tid != null 
        && owner.tab.schemaCache != null
        && owner.tab.schemaCache.hasLoadError(tid))
    {
      return "This table has not been found in the current SQL connection";
    }
    return super.getToolTipText(element);
  }
  
  /**
   * Walks import configuration, then source, then table identifier; a null configuration or source
   * throws a NullPointerException.
   */
  private TableIdentifier getTableId(ImportUnit unit)
  {
    return unit.getImportConfiguration().getSource().getTableIdentifier();
  }
}
