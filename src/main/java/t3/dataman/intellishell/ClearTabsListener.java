package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's clearResultTabs() when its control is selected.
 */
class ClearTabsListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	ClearTabsListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.clearResultTabs();
	}
}
