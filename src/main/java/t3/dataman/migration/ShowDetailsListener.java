/*
 * Selection handler that asks the owner panel's tab to open its currently selected import units.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsListener extends SelectionAdapter
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;
  ShowDetailsListener(OverviewPanel owner, SqlMigrationTab parent)
  {
    this.owner = owner;
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.tab.openSelectedUnits();
  }

}
