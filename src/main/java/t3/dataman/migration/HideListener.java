/*
 * Selection handler that asks the owner panel's tab to remove its selected import units; the event
 * itself is not read.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HideListener extends SelectionAdapter
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;
  HideListener(OverviewPanel owner, SqlMigrationTab parent)
  {
    this.owner = owner;
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.tab.removeSelectedUnits();
  }

}
