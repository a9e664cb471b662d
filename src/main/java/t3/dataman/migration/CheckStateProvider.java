/*
 * Supplies check marks for a JFace checkbox viewer of import units: a unit is checked when it is
 * included in the job, and no element is ever grayed.
 */
package t3.dataman.migration;

import org.eclipse.jface.viewers.ICheckStateProvider;

import t3.utils.migration.ImportUnit;

class CheckStateProvider implements ICheckStateProvider
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;
  CheckStateProvider(OverviewPanel owner, SqlMigrationTab parent)
  {
    this.owner = owner;
    this.parent = parent;
  }
  
  @Override
  public boolean isChecked(Object element)
  {
    // Elements must be ImportUnit instances; any other type fails with a ClassCastException.
    return ((ImportUnit) element).isIncludedInJob();
  }

  @Override
  public boolean isGrayed(Object element)
  {
    return false;
  }

}
