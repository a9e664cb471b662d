/*
 * Column label provider whose text is the import unit's target database, formatted by
 * StringUtils3.toDisplayText, with graying of excluded units inherited from GreyedLabelProvider.
 */
package t3.dataman.migration;

import app.utils.StringUtils3;
import t3.utils.migration.ImportUnit;

/**
 * Displays the target database of the import unit
 */
class NameLabelProvider extends GreyedLabelProvider
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;


  NameLabelProvider(OverviewPanel owner, SqlMigrationTab parent)
  {
    super(owner);
    this.owner = owner;
    this.parent = parent;
  }

  @Override
  public String getText(Object element)
  {
    return 
        StringUtils3.toDisplayText(
            ((ImportUnit) element).
            getTargetDatabase());
  }
}
