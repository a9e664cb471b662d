/*
 * Calls the migration tab's updateState each time a different tab in the unit folder is selected,
 * keeping the saved state current.
 */
package t3.dataman.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

	final SqlMigrationTab migrationTab;

	TabSelectionListener(final SqlMigrationTab migrationTab) {
		this.migrationTab = migrationTab;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		migrationTab.updateState();
	}
}
