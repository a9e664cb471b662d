/*
 * Column label provider whose text is the import unit's target collection, formatted by
 * StringUtils3.toDisplayText, while the gray foreground for excluded units comes from
 * GreyedLabelProvider.
 */
package t3.dataman.migration;

import app.utils.StringUtils3;
import t3.utils.migration.ImportUnit;

/**
 * Displays the target collection of the import unit
 */
class DescriptionLabelProvider extends GreyedLabelProvider
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;

  DescriptionLabelProvider(OverviewPanel owner, SqlMigrationTab parent)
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
            getTargetCollection());      
  }
}
