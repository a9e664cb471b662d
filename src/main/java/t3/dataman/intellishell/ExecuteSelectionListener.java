package t3.dataman.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Calls the shell tab's executeSelection() when its control is selected.
 */
class ExecuteSelectionListener extends SelectionAdapter
{
	final IntelliShellComposite owner;

	ExecuteSelectionListener(IntelliShellComposite owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		owner.executeSelection();
	}
}
