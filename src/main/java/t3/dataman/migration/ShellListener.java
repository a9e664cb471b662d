/*
 * Selection handler that opens the migration intro dialog over the overview panel's shell through
 * the static SqlMigrationTab.showIntroDialog.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShellListener extends SelectionAdapter
{
  final SqlMigrationTab parent;
  final OverviewPanel owner;
  ShellListener(OverviewPanel owner, SqlMigrationTab parent)
  {
    this.owner = owner;
    this.parent = parent;
  }

  @Override
  public void widgetSelected(SelectionEvent event)
  {
    SqlMigrationTab.showIntroDialog(
        owner.getShell());
  }

}
