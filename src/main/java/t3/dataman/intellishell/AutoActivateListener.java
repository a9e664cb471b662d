package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's toggleAutoActivation() when its control is selected.
 */
class AutoActivateListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	AutoActivateListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.toggleAutoActivation();
	}
}
