package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's toggleRetainTabs() when its control is selected.
 */
class RetainTabsListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	RetainTabsListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.toggleRetainTabs();
	}
}
