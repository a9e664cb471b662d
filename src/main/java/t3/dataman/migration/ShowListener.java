/*
 * Selection handler that asks the owner panel's tab to import the currently selected tables.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowListener extends SelectionAdapter
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;
  ShowListener(OverviewPanel owner, SqlMigrationTab parent)
  {
    this.owner = owner;
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    owner.tab.importSelectedTables();
  }

}
