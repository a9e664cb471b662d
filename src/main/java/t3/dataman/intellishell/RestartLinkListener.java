package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's restartShell() when its control is selected.
 */
class RestartLinkListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	RestartLinkListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.restartShell();
	}
}
