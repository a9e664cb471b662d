package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's toggleRawShell() when its control is selected.
 */
class RawShellListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	RawShellListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.toggleRawShell();
	}
}
